/*
 * Carries one dimension's stack layout from server to client as a custom payload, pairing the
 * dimension key with the layout and encoding both through one codec.
 */
package codx.customchunks;

import codx.CustomChunks;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Server to client: a dimension's stack layout. */
public record StackLayoutPayload(ResourceKey<Level> level, StackLayout layout) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<StackLayoutPayload> TYPE =
            new CustomPacketPayload.Type<>(CustomChunks.id("stack_layout"));

    /**
     * The dimension key is written before the layout and read back in that order, so both sides
     * must agree on the field order.
     */
    public static final StreamCodec<ByteBuf, StackLayoutPayload> STREAM_CODEC = StreamCodec.composite(
            ResourceKey.streamCodec(Registries.DIMENSION), StackLayoutPayload::level,
            StackLayout.STREAM_CODEC, StackLayoutPayload::layout,
            StackLayoutPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
