// Stand-in for DataFixerUpper's DataResult: either a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("unchecked")
public final class DataResult<R> {
	private final @Nullable R value;
	private final @Nullable String message;

	private DataResult(@Nullable R value, @Nullable String message) {
		this.value = value;
		this.message = message;
	}

	public static <R> DataResult<R> success(R value) {
		return new DataResult<>(value, null);
	}

	/**
	 * The message is built at once; DataFixerUpper keeps the supplier and builds it only when
	 * read, and its errors may carry a partial value.
	 */
	public static <R> DataResult<R> error(Supplier<String> message) {
		return new DataResult<>(null, message.get());
	}

	public Optional<R> result() {
		return message == null ? Optional.ofNullable(value) : Optional.empty();
	}

	public Optional<String> error() {
		return Optional.ofNullable(message);
	}

	public R getOrThrow() {
		if (message != null) throw new IllegalStateException(message);
		return value;
	}

	public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
		return message == null ? success(function.apply(value)) : (DataResult<T>) this;
	}

	public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
		return message == null ? function.apply(value) : (DataResult<T>) this;
	}

	public DataResult<R> mapError(UnaryOperator<String> function) {
		return message == null ? this : new DataResult<>(null, function.apply(message));
	}
}
