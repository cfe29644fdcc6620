// Stand-in for Minecraft's SetBlockCommand: /setblock <x> <y> <z> <block> places a block's default state.
package net.minecraft.server.commands;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.blocks.BlockPredicateArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public final class SetBlockCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Unlike Minecraft, no destroy, keep or replace mode is accepted, and no block properties
		// or NBT are applied.
		dispatcher.register(literal("setblock").then(argument("pos", Vec3Argument.vec3()).then(argument("block", BlockPredicateArgument.blockPredicate()).executes(c -> {
			BlockPos pos = BlockPos.containing(Vec3Argument.getVec3(c, "pos"));
			if (!c.getSource().getLevel().setBlockAndUpdate(pos, c.getArgument("block", Block.class).defaultBlockState())) {
				throw new SimpleCommandExceptionType(new LiteralMessage("Could not set the block")).create();
			}
			c.getSource().sendSuccess(() -> "Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
			return 1;
		}))));
	}
}
