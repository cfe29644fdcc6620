// Stand-in for DataFixerUpper's Codec: decodes values from gson JSON and encodes them back.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.codecs.UnboundedMapCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;

public interface Codec<A> {
    DataResult<A> parse(JsonElement json);

    DataResult<JsonElement> encodeStart(A value);

    Codec<Boolean> BOOL = of(json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()
            ? DataResult.success(json.getAsBoolean())
            : DataResult.error(() -> "not a boolean: " + json), value -> DataResult.success(new JsonPrimitive(value)));

    Codec<Integer> INT = of(json -> {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            double number = json.getAsDouble();
            if (number == Math.rint(number) && number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE)
                return DataResult.success((int) number);
        }
        return DataResult.error(() -> "not an integer: " + json);
    }, value -> DataResult.success(new JsonPrimitive(value)));

    Codec<Double> DOUBLE = of(json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()
            ? DataResult.success(json.getAsDouble())
            : DataResult.error(() -> "not a number: " + json), value -> DataResult.success(new JsonPrimitive(value)));

    Codec<Float> FLOAT = DOUBLE.xmap(Double::floatValue, Float::doubleValue);

    Codec<String> STRING = of(json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()
            ? DataResult.success(json.getAsString())
            : DataResult.error(() -> "not a string: " + json), value -> DataResult.success(new JsonPrimitive(value)));

    Codec<IntStream> INT_STREAM = INT.listOf().xmap(list -> list.stream().mapToInt(Integer::intValue),
            stream -> stream.boxed().toList());

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = value -> value >= min && value <= max
                ? DataResult.success(value)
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
        return of(json -> parse(json).map(to), value -> encodeStart(from.apply(value)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, DataResult<S>> to, Function<? super S, ? extends A> from) {
        return of(json -> parse(json).flatMap(to), value -> encodeStart(from.apply(value)));
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject json) {
                if (!json.has(name)) return DataResult.error(() -> name + ": missing");
                return codec.parse(json.get(name)).mapError(message -> name + ": " + message);
            }

            @Override
            public void encode(A value, JsonObject json) {
                json.add(name, codec.encodeStart(value).mapError(message -> name + ": " + message).getOrThrow());
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public DataResult<Optional<A>> decode(JsonObject json) {
                if (!json.has(name) || json.get(name).isJsonNull()) return DataResult.success(Optional.empty());
                return codec.parse(json.get(name)).mapError(message -> name + ": " + message).map(Optional::of);
            }

            @Override
            public void encode(Optional<A> value, JsonObject json) {
                value.ifPresent(present -> json.add(name,
                        codec.encodeStart(present).mapError(message -> name + ": " + message).getOrThrow()));
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }

    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> keyCodec = this;
        return of(json -> {
            if (!json.isJsonObject()) return DataResult.error(() -> "not an object: " + json);
            JsonObject object = json.getAsJsonObject();
            if (!object.has(typeKey)) return DataResult.error(() -> typeKey + ": missing");
            return keyCodec.parse(object.get(typeKey)).mapError(message -> typeKey + ": " + message)
                    .flatMap(key -> {
                        MapCodec<? extends E> valueCodec = codec.apply(key);
                        if (valueCodec == null) return DataResult.error(() -> typeKey + ": no codec for " + key);
                        return valueCodec.decode(object).<E>map(value -> value);
                    });
        }, value -> {
            A key = type.apply(value);
            @SuppressWarnings("unchecked")
            MapCodec<E> valueCodec = (MapCodec<E>) codec.apply(key);
            return keyCodec.encodeStart(key).flatMap(encodedKey -> {
                JsonObject object = new JsonObject();
                object.add(typeKey, encodedKey);
                try {
                    valueCodec.encode(value, object);
                } catch (IllegalStateException error) {
                    return DataResult.error(error::getMessage);
                }
                return DataResult.success(object);
            });
        });
    }

    private static <A> Codec<A> of(Function<JsonElement, DataResult<A>> decoder,
                                   Function<A, DataResult<JsonElement>> encoder) {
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
