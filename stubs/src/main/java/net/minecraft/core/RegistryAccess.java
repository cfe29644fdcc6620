// Stand-in for Minecraft's RegistryAccess: finds the registries of a world by registry key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
	<E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

	default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
		return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
	}

	@SuppressWarnings("unchecked")
	static RegistryAccess of(List<Registry<?>> registries) {
		Map<ResourceKey<?>, Registry<?>> byKey = new HashMap<>();
		for (Registry<?> registry : registries) byKey.put(registry.key(), registry);
		return new RegistryAccess() {
			@Override
			public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
				return Optional.ofNullable((Registry<E>) byKey.get(key));
			}
		};
	}
}
