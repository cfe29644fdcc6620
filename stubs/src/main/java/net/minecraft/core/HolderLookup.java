// Stand-in for Minecraft's HolderLookup: a HolderGetter that can also list its entries.
package net.minecraft.core;

import java.util.stream.Stream;

public interface HolderLookup<T> extends HolderGetter<T> {
	Stream<Holder.Reference<T>> listElements();
}
