// Stand-in for Minecraft's WeatherCommand: /weather clear|rain starts or stops the rain.
package net.minecraft.server.commands;

import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;

public final class WeatherCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Unlike Minecraft: no thunder, durations or permission check.
		dispatcher.register(literal("weather")
			.then(literal("clear").executes(context -> set(context.getSource(), false)))
			.then(literal("rain").executes(context -> set(context.getSource(), true))));
	}

	private static int set(CommandSourceStack source, boolean raining) {
		source.getServer().getLevelData().setRaining(raining);
		source.sendSuccess(() -> "Set the weather to " + (raining ? "rain" : "clear"));
		return 1;
	}
}
