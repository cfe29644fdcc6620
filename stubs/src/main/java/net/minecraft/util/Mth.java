// Stand-in for Minecraft's Mth: small math helpers.
package net.minecraft.util;

public final class Mth {
	public static int floor(double value) { return (int) Math.floor(value); }

	public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

	public static double clamp(double value, double min, double max) { return Math.min(Math.max(value, min), max); }

	public static int randomBetweenInclusive(RandomSource random, int min, int max) { return min + random.nextInt(max - min + 1); }

	public static int square(int value) { return value * value; }
	public static double square(double value) { return value * value; }
}
