// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and in which level.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class CommandSourceStack {
	private final MinecraftServer server;
	private final ServerLevel level;
	private final Vec3 position;
	private final @Nullable Entity entity;
	private final boolean silent;

	public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, boolean silent) {
		this(server, level, position, null, silent);
	}

	public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, @Nullable Entity entity, boolean silent) {
		this.server = server;
		this.level = level;
		this.position = position;
		this.entity = entity;
		this.silent = silent;
	}

	public MinecraftServer getServer() { return server; }
	public ServerLevel getLevel() { return level; }
	public Vec3 getPosition() { return position; }

	public Entity getEntityOrException() throws CommandSyntaxException {
		if (entity == null) throw new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here")).create();
		return entity;
	}

	public CommandSourceStack withLevel(ServerLevel level) { return new CommandSourceStack(server, level, position, entity, silent); }
	public CommandSourceStack withPosition(Vec3 position) { return new CommandSourceStack(server, level, position, entity, silent); }
	public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, level, position, entity, true); }

	/**
	 * Success and failure text only goes to the server log in this stub, while Minecraft sends it
	 * to the command's source.
	 */
	public void sendSuccess(Supplier<String> message) {
		if (!silent) MinecraftServer.LOGGER.info(message.get());
	}

	public void sendFailure(String message) {
		if (!silent) MinecraftServer.LOGGER.warn(message);
	}
}
