// Stand-in for Minecraft's MappedRegistry: a registry kept in insertion order with id, key and value indexes.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import it.unimi.dsi.fastutil.objects.Reference2IntMap;
import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.jspecify.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Reference2IntMap<T> toId = new Reference2IntOpenHashMap<>();
	private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
	private final Map<ResourceKey<T>, RegistrationInfo> registrationInfos = new IdentityHashMap<>();

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
		toId.defaultReturnValue(-1);
	}

	/**
	 * Nothing freezes this registry, so entries can be added at any time; Minecraft's registry
	 * throws once frozen.
	 */
	public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value, RegistrationInfo info) {
		if (byKey.containsKey(entryKey) || byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate " + entryKey + " to " + key);
		Holder.Reference<T> reference = new Holder.Reference<>(entryKey);
		reference.bindValue(value);
		toId.put(value, byKey.size());
		byKey.put(entryKey, reference);
		byValue.put(value, reference);
		registrationInfos.put(entryKey, info);
		return reference;
	}

	@Override
	public ResourceKey<? extends Registry<T>> key() { return key; }

	@Override
	public @Nullable Identifier getKey(T value) {
		Holder.Reference<T> reference = byValue.get(value);
		return reference == null ? null : reference.key().identifier();
	}

	@Override
	public int getId(T value) { return toId.getInt(value); }

	@Override
	public @Nullable T getValue(Identifier id) { return getValue(ResourceKey.create(key, id)); }

	@Override
	public @Nullable T getValue(ResourceKey<T> entryKey) { return get(entryKey).map(Holder.Reference::value).orElse(null); }

	@Override
	public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) { return Optional.ofNullable(byKey.get(entryKey)); }

	@Override
	public Stream<Holder.Reference<T>> listElements() { return byKey.values().stream().toList().stream(); }

	@Override
	public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
		Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
		listElements().forEach(reference -> entries.add(Map.entry(reference.key(), reference.value())));
		return entries;
	}

	@Override
	public Set<ResourceKey<T>> registryKeySet() { return new LinkedHashSet<>(byKey.keySet()); }

	@Override
	public Iterator<T> iterator() { return listElements().map(Holder.Reference::value).iterator(); }

	@Override
	public Codec<T> byNameCodec() {
		return new Codec<>() {
			@Override
			public DataResult<T> parse(JsonElement json) {
				return Identifier.CODEC.parse(json).flatMap(id -> {
					T value = getValue(id);
					return value != null ? DataResult.success(value) : DataResult.error(() -> "Unknown registry key in " + key.identifier() + ": " + id);
				});
			}

			@Override
			public DataResult<JsonElement> encodeStart(T value) {
				Identifier id = getKey(value);
				return id != null ? Identifier.CODEC.encodeStart(id) : DataResult.error(() -> "Unknown element in " + key.identifier() + ": " + value);
			}
		};
	}
}
