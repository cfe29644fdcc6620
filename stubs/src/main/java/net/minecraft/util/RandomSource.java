// Stand-in for Minecraft's RandomSource: a seeded pseudo-random number source.
package net.minecraft.util;

public interface RandomSource {
	static RandomSource create(long seed) { return new SeededRandom(seed); }

	default RandomSource fork() { return create(nextLong()); }

	int nextInt();

	int nextInt(int bound);

	long nextLong();

	float nextFloat();
}

final class SeededRandom extends java.util.Random implements RandomSource {
	SeededRandom(long seed) { super(seed); }
}
