// Stand-in for Minecraft's TimeCommand: /time set <ticks> sets the day time.
package net.minecraft.server.commands;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;

public final class TimeCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Unlike Minecraft: only plain-tick set, no add, query, named times or permission check.
		dispatcher.register(literal("time").then(literal("set").then(argument("time", IntegerArgumentType.integer(0)).executes(context -> {
			int time = IntegerArgumentType.getInteger(context, "time");
			context.getSource().getServer().getLevelData().setDayTime(time);
			context.getSource().sendSuccess(() -> "Set the time to " + time);
			return time;
		}))));
	}
}
