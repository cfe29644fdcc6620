// Stand-in for Minecraft's HolderSet: a fixed set of holders.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> extends Iterable<Holder<T>> {
	boolean contains(Holder<T> holder);

	Stream<Holder<T>> stream();

	@SafeVarargs
	static <T> HolderSet<T> direct(Holder<T>... holders) { return new Direct<>(List.of(holders)); }

	record Direct<T>(List<Holder<T>> contents) implements HolderSet<T> {
		@Override
		public boolean contains(Holder<T> holder) { return contents.contains(holder); }

		@Override
		public Stream<Holder<T>> stream() { return contents.stream(); }

		@Override
		public Iterator<Holder<T>> iterator() { return contents.iterator(); }
	}
}
