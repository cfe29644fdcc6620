// Stand-in for Minecraft's StaticCache2D: a square grid of values around a center, filled once.
package net.minecraft.util;

public final class StaticCache2D<T> {
	private final int minX, minZ, size;
	private final Object[] cache;

	private StaticCache2D(int centerX, int centerZ, int range, Initializer<T> init) {
		minX = centerX - range;
		minZ = centerZ - range;
		size = 2 * range + 1;
		cache = new Object[size * size];
		for (int i = 0; i < cache.length; i++) cache[i] = init.get(minX + i % size, minZ + i / size);
	}

	public static <T> StaticCache2D<T> create(int centerX, int centerZ, int range, Initializer<T> init) { return new StaticCache2D<>(centerX, centerZ, range, init); }

	public boolean contains(int x, int z) { return x >= minX && x < minX + size && z >= minZ && z < minZ + size; }

	@SuppressWarnings("unchecked")
	public T get(int x, int z) {
		if (!contains(x, z)) throw new IllegalArgumentException("(" + x + "," + z + ") is outside the cache at " + minX + "," + minZ);
		return (T) cache[(z - minZ) * size + x - minX];
	}

	@FunctionalInterface
	public interface Initializer<T> {
		T get(int x, int z);
	}
}
