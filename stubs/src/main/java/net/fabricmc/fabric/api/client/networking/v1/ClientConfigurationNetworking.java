// Stand-in for Fabric API's ClientConfigurationNetworking: decodes configuration payloads on the client and hands them to receivers.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientConfigurationNetworking {
	private static final Map<Identifier, ConfigurationPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
			ConfigurationPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	public static Set<Identifier> channels() {
		return Set.copyOf(RECEIVERS.keySet());
	}

	@SuppressWarnings("unchecked")
	public static void receive(ByteBuf buffer) {
		Identifier id = Identifier.STREAM_CODEC.decode(buffer);
		var handler = (ConfigurationPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
		var codec = (StreamCodec<ByteBuf, CustomPacketPayload>) PayloadTypeRegistry.clientboundConfiguration().get(id);
		if (handler == null || codec == null) throw new IllegalStateException("No receiver or codec for payload " + id);
		CustomPacketPayload payload = codec.decode(buffer);
		if (buffer.isReadable())
			throw new IllegalStateException("Payload " + id + " left " + buffer.readableBytes() + " bytes unread");
		// The context passed here is empty, while Fabric API's context gives the client and a
		// response sender.
		handler.receive(payload, new Context() {
		});
	}

	public interface ConfigurationPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public interface Context {
	}
}
