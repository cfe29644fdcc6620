// Stand-in for DataFixerUpper's MapCodec: reads and writes some fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Works only on Gson JSON objects, while DataFixerUpper's MapCodec is generic over DynamicOps, and
 * a failed encode shows up only as a caught IllegalStateException.
 */
public abstract class MapCodec<A> {
	public abstract DataResult<A> decode(JsonObject json);

	public abstract void encode(A value, JsonObject json);

	public Codec<A> codec() {
		MapCodec<A> map = this;
		return new Codec<>() {
			@Override
			public DataResult<A> parse(JsonElement json) {
				return json.isJsonObject() ? map.decode(json.getAsJsonObject()) : DataResult.error(() -> "not an object: " + json);
			}

			@Override
			public DataResult<JsonElement> encodeStart(A value) {
				JsonObject json = new JsonObject();
				try {
					map.encode(value, json);
				} catch (IllegalStateException error) {
					return DataResult.error(error::getMessage);
				}
				return DataResult.success(json);
			}
		};
	}

	public static <A> MapCodec<A> unit(Supplier<A> value) {
		return of(json -> DataResult.success(value.get()), (ignored, json) -> {});
	}

	public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return of(json -> decode(json).map(to), (value, json) -> encode(from.apply(value), json));
	}

	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return new RecordCodecBuilder<>(getter, this);
	}

	static <A> MapCodec<A> of(Function<JsonObject, DataResult<A>> decoder, BiConsumer<A, JsonObject> encoder) {
		return new MapCodec<>() {
			@Override
			public DataResult<A> decode(JsonObject json) {
				return decoder.apply(json);
			}

			@Override
			public void encode(A value, JsonObject json) {
				encoder.accept(value, json);
			}
		};
	}
}
