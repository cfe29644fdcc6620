// Stand-in for Minecraft's Holder: a value, either inline or a registry entry bound by key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
	T value();

	static <T> Holder<T> direct(T value) { return new Direct<>(value); }

	record Direct<T>(T value) implements Holder<T> {}

	class Reference<T> implements Holder<T> {
		private final ResourceKey<T> key;
		private T value;

		Reference(ResourceKey<T> key) { this.key = key; }

		public ResourceKey<T> key() { return key; }

		@Override
		public T value() { return value; }

		void bindValue(T value) { this.value = value; }

		@Override
		public String toString() { return "Reference{" + key + "=" + value + "}"; }
	}
}
