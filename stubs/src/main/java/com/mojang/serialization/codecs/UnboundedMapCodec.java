// Stand-in for DataFixerUpper's UnboundedMapCodec: a JSON object whose keys go through a key codec.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stops at the first key or value that fails and returns no partial map, while DataFixerUpper goes
 * on decoding the other entries and returns them as a partial result.
 */
public record UnboundedMapCodec<K, V>(Codec<K> keyCodec, Codec<V> elementCodec) implements Codec<Map<K, V>> {
	@Override
	public DataResult<Map<K, V>> parse(JsonElement json) {
		if (!json.isJsonObject()) return DataResult.error(() -> "not an object: " + json);
		Map<K, V> map = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
			String name = entry.getKey();
			DataResult<K> key = keyCodec.parse(new JsonPrimitive(name)).mapError(message -> "key " + name + ": " + message);
			DataResult<V> value = elementCodec.parse(entry.getValue()).mapError(message -> name + ": " + message);
			if (key.error().isPresent() || value.error().isPresent()) return (key.error().isPresent() ? key : value).map(ignored -> null);
			map.put(key.getOrThrow(), value.getOrThrow());
		}
		return DataResult.success(Collections.unmodifiableMap(map));
	}

	@Override
	public DataResult<JsonElement> encodeStart(Map<K, V> map) {
		JsonObject json = new JsonObject();
		for (Map.Entry<K, V> entry : map.entrySet()) {
			DataResult<JsonElement> key = keyCodec.encodeStart(entry.getKey()), value = elementCodec.encodeStart(entry.getValue());
			if (key.error().isPresent() || value.error().isPresent()) return key.error().isPresent() ? key : value;
			if (!key.getOrThrow().isJsonPrimitive()) return DataResult.error(() -> "map key is not a string: " + entry.getKey());
			json.add(key.getOrThrow().getAsString(), value.getOrThrow());
		}
		return DataResult.success(json);
	}
}
