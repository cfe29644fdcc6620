// Stand-in for Minecraft's Commands: the server's command tree and how a parsed command is run.
package net.minecraft.commands;

import com.mojang.brigadier.*;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.commands.ExecuteCommand;
import net.minecraft.server.commands.TimeCommand;
import net.minecraft.server.commands.WeatherCommand;
import net.minecraft.server.commands.LocateCommand;
import net.minecraft.server.commands.SetBlockCommand;
import net.minecraft.server.commands.TeleportCommand;

public class Commands {
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	/**
	 * Registers only stop and six other commands, far fewer than Minecraft's command tree.
	 */
	public Commands() {
		dispatcher.register(literal("stop").executes(context -> {
			context.getSource().getServer().halt(false);
			return 1;
		}));
		ExecuteCommand.register(dispatcher);
		TimeCommand.register(dispatcher);
		WeatherCommand.register(dispatcher);
		LocateCommand.register(dispatcher);
		TeleportCommand.register(dispatcher);
		SetBlockCommand.register(dispatcher);
	}

	public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

	public void performCommand(ParseResults<CommandSourceStack> command, String commandString) {
		try {
			dispatcher.execute(command);
		} catch (CommandSyntaxException e) {
			command.getContext().getSource().sendFailure(e.getMessage());
		} catch (RuntimeException e) {
			MinecraftServer.LOGGER.error("Command '{}' failed", commandString, e);
		}
	}

	public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }
	public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }
}
