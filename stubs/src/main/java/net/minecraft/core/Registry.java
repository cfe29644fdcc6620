// Stand-in for Minecraft's Registry: entries by key, id and value.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.jspecify.annotations.Nullable;

public interface Registry<T> extends HolderLookup<T>, HolderGetter<T>, Iterable<T> {
	ResourceKey<? extends Registry<T>> key();

	@Nullable Identifier getKey(T value);

	int getId(T value);

	@Nullable T getValue(Identifier id);

	@Nullable T getValue(ResourceKey<T> key);

	Set<Map.Entry<ResourceKey<T>, T>> entrySet();

	Set<ResourceKey<T>> registryKeySet();

	Codec<T> byNameCodec();

	static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
		((MappedRegistry<V>) registry).register(ResourceKey.create(registry.key(), id), value, RegistrationInfo.BUILT_IN);
		return value;
	}
}
