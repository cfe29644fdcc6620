// Stand-in for Minecraft's Util: assorted helpers.
package net.minecraft.util;

public final class Util {
	public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}
