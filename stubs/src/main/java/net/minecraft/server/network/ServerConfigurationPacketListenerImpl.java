// Stand-in for Minecraft's ServerConfigurationPacketListenerImpl: the server's view of one client in configuration.
package net.minecraft.server.network;

import io.netty.buffer.ByteBuf;

import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

public class ServerConfigurationPacketListenerImpl {
	private final MinecraftServer server;
	private final Set<Identifier> channels;
	private final Consumer<ByteBuf> toClient;

	public ServerConfigurationPacketListenerImpl(MinecraftServer server, Set<Identifier> channels, Consumer<ByteBuf> toClient) {
		this.server = server;
		this.channels = Set.copyOf(channels);
		this.toClient = toClient;
	}

	/**
	 * Only fires the CONFIGURE event; Minecraft's startConfiguration also sends the server brand
	 * and queues its own configuration tasks.
	 */
	public void startConfiguration() {
		ServerConfigurationConnectionEvents.CONFIGURE.invoker().onSendConfiguration(this, server);
	}

	public boolean canReceive(Identifier id) {
		return channels.contains(id);
	}

	public void send(ByteBuf packet) {
		toClient.accept(packet);
	}
}
