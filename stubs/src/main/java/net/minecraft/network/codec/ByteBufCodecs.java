// Stand-in for Minecraft's ByteBufCodecs: stream codecs for var-ints, booleans, UTF-8 strings and lists.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ByteBufCodecs {
	public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::readVarInt, ByteBufCodecs::writeVarInt);
	public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::readBoolean, ByteBuf::writeBoolean);
	/**
	 * No maximum length is enforced here; Minecraft's STRING_UTF8 rejects strings over 32767
	 * characters.
	 */
	public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(buffer -> {
		int length = readLength(buffer, "String bytes");
		String value = buffer.toString(buffer.readerIndex(), length, StandardCharsets.UTF_8);
		buffer.skipBytes(length);
		return value;
	}, (buffer, value) -> {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		writeVarInt(buffer, bytes.length);
		buffer.writeBytes(bytes);
	});

	public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
		return element -> StreamCodec.of(buffer -> {
			List<V> values = new ArrayList<>();
			for (int size = readLength(buffer, "List elements"); values.size() < size; ) values.add(element.decode(buffer));
			return values;
		}, (buffer, values) -> {
			writeVarInt(buffer, values.size());
			for (V value : values) element.encode(buffer, value);
		});
	}

	private static int readLength(ByteBuf buffer, String what) {
		int length = readVarInt(buffer);
		if (length < 0 || length > buffer.readableBytes())
			throw new IllegalStateException(what + ": " + length + " with " + buffer.readableBytes() + " bytes readable");
		return length;
	}

	private static int readVarInt(ByteBuf buffer) {
		int value = 0;
		for (int shift = 0; shift < 35; shift += 7) {
			byte b = buffer.readByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return value;
		}
		throw new IllegalStateException("VarInt longer than 5 bytes");
	}

	private static void writeVarInt(ByteBuf buffer, int value) {
		for (; (value & ~0x7F) != 0; value >>>= 7) buffer.writeByte(value & 0x7F | 0x80);
		buffer.writeByte(value);
	}
}
