// Stand-in for DataFixerUpper's RecordCodecBuilder: one field of a record codec, and the builder of such codecs.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public record RecordCodecBuilder<O, F>(Function<O, F> getter, MapCodec<F> codec) {
	public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends MapCodec<O>> builder) {
		return builder.apply(new Instance<>());
	}

	public static <O> MapCodec<O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
		return new MapCodec<>() {
			@Override
			public DataResult<O> decode(JsonObject json) {
				Object[] values = new Object[fields.size()];
				List<String> errors = new ArrayList<>();
				for (int i = 0; i < values.length; i++) {
					DataResult<?> field = fields.get(i).codec.decode(json);
					field.error().ifPresent(errors::add);
					values[i] = field.result().orElse(null);
				}
				return errors.isEmpty() ? DataResult.success(constructor.apply(values)) : DataResult.error(() -> String.join("; ", errors));
			}

			@Override
			public void encode(O value, JsonObject json) {
				for (RecordCodecBuilder<O, ?> field : fields) field.encodeFrom(value, json);
			}
		};
	}

	private void encodeFrom(O value, JsonObject json) {
		codec.encode(getter.apply(value), json);
	}

	/**
	 * Only groups of two, six or ten fields exist here, while DataFixerUpper's Instance offers
	 * group for one to sixteen fields.
	 */
	public static final class Instance<O> {
		public <T1, T2> Products.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
			return new Products.P2<>(List.of(f1, f2));
		}

		public <T1, T2, T3, T4, T5, T6> Products.P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> f1,
				RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
				RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6) {
			return new Products.P6<>(List.of(f1, f2, f3, f4, f5, f6));
		}

		public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> Products.P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> group(
				RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
				RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6,
				RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8, RecordCodecBuilder<O, T9> f9,
				RecordCodecBuilder<O, T10> f10) {
			return new Products.P10<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10));
		}
	}
}
