// Stand-in for Minecraft's ClientPacketListener: the client's connection to the integrated server.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientPacketListener {
	private static final int VIEW_DISTANCE = 2;
	private final MinecraftServer server;
	private final Set<Long> requested = new HashSet<>();

	public ClientPacketListener(MinecraftServer server) {
		this.server = server;
	}

	public void configure() {
		CompletableFuture<Void> done = new CompletableFuture<>();
		server.execute(() -> {
			try {
				new ServerConfigurationPacketListenerImpl(server, ClientConfigurationNetworking.channels(),
						ClientConfigurationNetworking::receive).startConfiguration();
				done.complete(null);
			} catch (Throwable failure) {
				done.completeExceptionally(failure);
			}
		});
		done.join();
	}

	public void requestChunks(ClientLevel level, ServerLevel serverLevel, Entity around) {
		int cx = (int) Math.floor(around.getX()) >> 4;
		int cz = (int) Math.floor(around.getZ()) >> 4;
		for (int x = cx - VIEW_DISTANCE; x <= cx + VIEW_DISTANCE; x++) {
			for (int z = cz - VIEW_DISTANCE; z <= cz + VIEW_DISTANCE; z++) {
				if (requested.add((long) x << 32 | (z & 0xFFFFFFFFL))) {
					int chunkX = x;
					int chunkZ = z;
					server.execute(() -> level.receiveChunk(serverLevel.getChunk(chunkX, chunkZ)));
				}
			}
		}
	}

	public void sendCommand(String command, ServerLevel serverLevel, Vec3 at) {
		server.execute(() -> {
			try {
				CommandSourceStack source = server.createCommandSourceStack().withLevel(serverLevel).withPosition(at);
				Commands commands = server.getCommands();
				commands.performCommand(commands.getDispatcher().parse(command, source), command);
			} catch (RuntimeException e) {
				System.out.println("Command failed: " + e);
			}
		});
	}
}
