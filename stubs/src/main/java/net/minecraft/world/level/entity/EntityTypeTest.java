// Stand-in for Minecraft's EntityTypeTest: a typed filter that casts entities of a base type to a subtype.
package net.minecraft.world.level.entity;

import org.jspecify.annotations.Nullable;

public interface EntityTypeTest<B, T extends B> {
	@Nullable T tryCast(B entity);

	static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
		return entity -> type.isInstance(entity) ? type.cast(entity) : null;
	}
}
