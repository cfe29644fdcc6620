// Stand-in for Fabric API's AttachmentRegistry: creates attachment types, one per id.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class AttachmentRegistry {
	private static final Map<Identifier, AttachmentType<?>> TYPES = new ConcurrentHashMap<>();

	public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> setup) {
		Builder<A> builder = new Builder<>();
		setup.accept(builder);
		AttachmentType<A> type = new AttachmentType<>(id, builder.codec);
		if (TYPES.putIfAbsent(id, type) != null) throw new IllegalArgumentException("Attachment type " + id + " is already registered");
		return type;
	}

	/**
	 * Only persistent is offered here, while Fabric API's builder also sets an initializer,
	 * copying on death and syncing.
	 */
	public static final class Builder<A> {
		private @Nullable Codec<A> codec;

		public Builder<A> persistent(Codec<A> codec) {
			this.codec = codec;
			return this;
		}
	}
}
