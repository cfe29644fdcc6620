// Stand-in for Minecraft's TeleportCommand: /tp <x> <y> <z> moves the source's entity there, in the source's level.
package net.minecraft.server.commands;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public final class TeleportCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Only /tp <location>, without Minecraft's target entities, facing or permission level 2
		// requirement.
		dispatcher.register(literal("tp").then(argument("location", Vec3Argument.vec3()).executes(c -> {
			Entity entity = c.getSource().getEntityOrException();
			Vec3 to = Vec3Argument.getVec3(c, "location");
			entity.teleport(new TeleportTransition(c.getSource().getLevel(), to, Vec3.ZERO, 0.0F, 0.0F, Relative.ROTATION, TeleportTransition.DO_NOTHING));
			c.getSource().sendSuccess(() -> "Teleported " + entity.getUUID() + " to " + to);
			return 1;
		})));
	}
}
