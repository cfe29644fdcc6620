// Stand-in for DataFixerUpper's Products: the grouped fields of a record codec, of the sizes callers use.
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function10;
import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.BiFunction;

@SuppressWarnings("unchecked")
public final class Products {
	public record P2<O, T1, T2>(List<RecordCodecBuilder<O, ?>> fields) {
		/**
		 * In all three records the instance is ignored and a MapCodec is returned; DataFixerUpper
		 * combines through the instance into an applicative value.
		 */
		public MapCodec<O> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<T1, T2, O> function) {
			return RecordCodecBuilder.build(fields, a -> function.apply((T1) a[0], (T2) a[1]));
		}
	}

	public record P6<O, T1, T2, T3, T4, T5, T6>(List<RecordCodecBuilder<O, ?>> fields) {
		public MapCodec<O> apply(RecordCodecBuilder.Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, O> function) {
			return RecordCodecBuilder.build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
		}
	}

	public record P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10>(List<RecordCodecBuilder<O, ?>> fields) {
		public MapCodec<O> apply(RecordCodecBuilder.Instance<O> instance, Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, O> function) {
			return RecordCodecBuilder.build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4],
					(T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9]));
		}
	}
}
