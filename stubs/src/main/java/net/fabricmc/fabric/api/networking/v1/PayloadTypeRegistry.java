// Stand-in for Fabric API's PayloadTypeRegistry: the stream codec of each payload id, per phase and direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class PayloadTypeRegistry<B extends ByteBuf> {
	private static final PayloadTypeRegistry<ByteBuf> CLIENTBOUND_CONFIGURATION = new PayloadTypeRegistry<>();
	private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new ConcurrentHashMap<>();

	/**
	 * Only the clientbound configuration registry exists here, while Fabric API also has play and
	 * serverbound registries.
	 */
	public static PayloadTypeRegistry<ByteBuf> clientboundConfiguration() {
		return CLIENTBOUND_CONFIGURATION;
	}

	public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
		if (codecs.putIfAbsent(type.id(), codec) != null)
			throw new IllegalArgumentException("Payload " + type.id() + " is already registered");
	}

	public @Nullable StreamCodec<? super B, ? extends CustomPacketPayload> get(Identifier id) {
		return codecs.get(id);
	}
}
