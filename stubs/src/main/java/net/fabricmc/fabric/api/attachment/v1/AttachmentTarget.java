// Stand-in for Fabric API's AttachmentTarget: data attached to a game object, keyed by attachment type.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Map;

import org.jspecify.annotations.Nullable;

public interface AttachmentTarget {
	Map<AttachmentType<?>, Object> attachmentMap();

	@SuppressWarnings("unchecked")
	default <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
		return (A) (value == null ? attachmentMap().remove(type) : attachmentMap().put(type, value));
	}

	@SuppressWarnings("unchecked")
	default <A> @Nullable A getAttached(AttachmentType<A> type) {
		return (A) attachmentMap().get(type);
	}

	@SuppressWarnings("unchecked")
	default <A> @Nullable A removeAttached(AttachmentType<A> type) {
		return (A) attachmentMap().remove(type);
	}
}
