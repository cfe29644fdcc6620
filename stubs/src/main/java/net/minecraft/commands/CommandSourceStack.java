// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and in which level.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
	private final MinecraftServer server;
	private final ServerLevel level;
	private final Vec3 position;
	private final boolean silent;

	public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, boolean silent) {
		this.server = server;
		this.level = level;
		this.position = position;
		this.silent = silent;
	}

	public MinecraftServer getServer() { return server; }
	public ServerLevel getLevel() { return level; }
	public Vec3 getPosition() { return position; }
	public CommandSourceStack withLevel(ServerLevel level) { return new CommandSourceStack(server, level, position, silent); }
	public CommandSourceStack withPosition(Vec3 position) { return new CommandSourceStack(server, level, position, silent); }
	public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, level, position, true); }

	public void sendSuccess(Supplier<String> message) {
		if (!silent) MinecraftServer.LOGGER.info(message.get());
	}

	public void sendFailure(String message) {
		if (!silent) MinecraftServer.LOGGER.warn(message);
	}
}
