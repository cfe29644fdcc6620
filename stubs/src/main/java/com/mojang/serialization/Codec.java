// Stand-in for DataFixerUpper's Codec: decodes values from gson JSON and encodes them back.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.codecs.UnboundedMapCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.IntStream;

public interface Codec<A> {
	/**
	 * Takes gson JSON directly; DataFixerUpper's Codec decodes through a DynamicOps of any format.
	 */
	DataResult<A> parse(JsonElement json);

	DataResult<JsonElement> encodeStart(A value);

	Codec<Boolean> BOOL = primitive("a boolean", JsonPrimitive::isBoolean, JsonElement::getAsBoolean, JsonPrimitive::new);
	/**
	 * Rejects numbers with a fraction, where DataFixerUpper's INT truncates them through
	 * Number.intValue.
	 */
	Codec<Integer> INT = primitive("an integer", p -> p.isNumber() && (int) p.getAsDouble() == p.getAsDouble(),
			json -> (int) json.getAsDouble(), JsonPrimitive::new);
	Codec<Double> DOUBLE = primitive("a number", JsonPrimitive::isNumber, JsonElement::getAsDouble, JsonPrimitive::new);
	Codec<Float> FLOAT = DOUBLE.xmap(Double::floatValue, Float::doubleValue);
	Codec<String> STRING = primitive("a string", JsonPrimitive::isString, JsonElement::getAsString, JsonPrimitive::new);
	Codec<IntStream> INT_STREAM = INT.listOf().xmap(list -> list.stream().mapToInt(Integer::intValue), stream -> stream.boxed().toList());

	static Codec<Integer> intRange(int min, int max) {
		Function<Integer, DataResult<Integer>> check = value -> value >= min && value <= max ? DataResult.success(value)
				: DataResult.error(() -> "value " + value + " is outside the range [" + min + ", " + max + "]");
		return of(json -> INT.parse(json).flatMap(check), value -> check.apply(value).flatMap(INT::encodeStart));
	}

	static <K, V> UnboundedMapCodec<K, V> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
		return new UnboundedMapCodec<>(keyCodec, valueCodec);
	}

	default Codec<List<A>> listOf() {
		return of(json -> {
			if (!json.isJsonArray()) return DataResult.error(() -> "not a list: " + json);
			List<A> values = new ArrayList<>();
			JsonArray array = json.getAsJsonArray();
			for (int i = 0; i < array.size(); i++) {
				int index = i;
				DataResult<A> element = parse(array.get(i)).mapError(message -> "[" + index + "]: " + message);
				if (element.error().isPresent()) return element.map(value -> null);
				values.add(element.getOrThrow());
			}
			return DataResult.success(Collections.unmodifiableList(values));
		}, values -> {
			JsonArray array = new JsonArray();
			for (A value : values) {
				DataResult<JsonElement> element = encodeStart(value);
				if (element.error().isPresent()) return element;
				array.add(element.getOrThrow());
			}
			return DataResult.success(array);
		});
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return comapFlatMap(value -> DataResult.success(to.apply(value)), from);
	}

	default <S> Codec<S> comapFlatMap(Function<? super A, DataResult<S>> to, Function<? super S, ? extends A> from) {
		return of(json -> parse(json).flatMap(to), value -> encodeStart(from.apply(value)));
	}

	default MapCodec<A> fieldOf(String name) {
		return field(name, true).xmap(Optional::get, Optional::of);
	}

	default MapCodec<Optional<A>> optionalFieldOf(String name) {
		return field(name, false);
	}

	/**
	 * An encode error throws IllegalStateException from getOrThrow, where DataFixerUpper returns
	 * it as an error result.
	 */
	private MapCodec<Optional<A>> field(String name, boolean required) {
		return MapCodec.of(json -> !json.has(name) || json.get(name).isJsonNull()
				? required ? DataResult.error(() -> name + ": missing") : DataResult.success(Optional.empty())
				: parse(json.get(name)).mapError(message -> name + ": " + message).map(Optional::of),
				(value, json) -> value.ifPresent(present -> json.add(name, encodeStart(present).mapError(message -> name + ": " + message).getOrThrow())));
	}

	default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
		return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue),
				value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
	}

	@SuppressWarnings("unchecked")
	default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
			Function<? super A, ? extends MapCodec<? extends E>> codec) {
		MapCodec<A> keyField = fieldOf(typeKey);
		return MapCodec.<E>of(json -> keyField.decode(json).flatMap(key -> {
			MapCodec<? extends E> valueCodec = codec.apply(key);
			return valueCodec == null ? DataResult.error(() -> typeKey + ": no codec for " + key) : valueCodec.decode(json).<E>map(value -> value);
		}), (value, json) -> {
			A key = type.apply(value);
			keyField.encode(key, json);
			((MapCodec<E>) codec.apply(key)).encode(value, json);
		}).codec();
	}

	private static <A> Codec<A> primitive(String what, Predicate<JsonPrimitive> kind, Function<JsonElement, A> get,
			Function<A, JsonPrimitive> put) {
		return of(json -> json.isJsonPrimitive() && kind.test(json.getAsJsonPrimitive()) ? DataResult.success(get.apply(json))
				: DataResult.error(() -> "not " + what + ": " + json), value -> DataResult.success(put.apply(value)));
	}

	private static <A> Codec<A> of(Function<JsonElement, DataResult<A>> decoder, Function<A, DataResult<JsonElement>> encoder) {
		return new Codec<>() {
			@Override
			public DataResult<A> parse(JsonElement json) {
				return decoder.apply(json);
			}

			@Override
			public DataResult<JsonElement> encodeStart(A value) {
				return encoder.apply(value);
			}
		};
	}
}
