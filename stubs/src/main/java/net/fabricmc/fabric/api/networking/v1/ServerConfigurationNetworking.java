// Stand-in for Fabric API's ServerConfigurationNetworking: encodes configuration payloads and sends them to a client.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

public final class ServerConfigurationNetworking {
	public static boolean canSend(ServerConfigurationPacketListenerImpl handler, CustomPacketPayload.Type<?> type) {
		return handler.canReceive(type.id());
	}

	@SuppressWarnings("unchecked")
	public static void send(ServerConfigurationPacketListenerImpl handler, CustomPacketPayload payload) {
		Identifier id = payload.type().id();
		var codec = (StreamCodec<ByteBuf, CustomPacketPayload>) PayloadTypeRegistry.clientboundConfiguration().get(id);
		if (codec == null) throw new IllegalArgumentException("Payload " + id + " is not registered for clientbound configuration");
		if (!handler.canReceive(id)) throw new IllegalArgumentException("The client cannot receive payload " + id);
		ByteBuf buffer = Unpooled.buffer();
		Identifier.STREAM_CODEC.encode(buffer, id);
		codec.encode(buffer, payload);
		// Raw id-prefixed bytes go straight to the handler here, while Fabric API wraps the
		// payload in a custom payload packet.
		handler.send(buffer);
	}
}
