// Stand-in for Minecraft's NormalNoise: seeded smooth value noise in [-1, 1], two octaves.
package net.minecraft.world.level.levelgen.synth;
/**
 * This stub is two-octave value noise from a hashed integer lattice; Minecraft's NormalNoise
 * instead sums two Perlin noise fields built from noise parameters.
 */
public record NormalNoise(long seed, double scale) {
	public double getValue(double x, double y, double z) {
		return (octave(x / scale, y / scale, z / scale, seed) * 2 + octave(x * 2 / scale, y * 2 / scale, z * 2 / scale, seed + 1)) / 3;
	}
	private static double octave(double x, double y, double z, long seed) {
		int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
		double fx = fade(x - x0), fy = fade(y - y0), fz = fade(z - z0);
		double v00 = lerp(fx, lattice(seed, x0, y0, z0), lattice(seed, x0 + 1, y0, z0));
		double v10 = lerp(fx, lattice(seed, x0, y0 + 1, z0), lattice(seed, x0 + 1, y0 + 1, z0));
		double v01 = lerp(fx, lattice(seed, x0, y0, z0 + 1), lattice(seed, x0 + 1, y0, z0 + 1));
		double v11 = lerp(fx, lattice(seed, x0, y0 + 1, z0 + 1), lattice(seed, x0 + 1, y0 + 1, z0 + 1));
		return lerp(fz, lerp(fy, v00, v10), lerp(fy, v01, v11));
	}
	private static double fade(double t) { return t * t * (3 - 2 * t); }
	private static double lerp(double t, double a, double b) { return a + t * (b - a); }
	private static double lattice(long seed, int x, int y, int z) {
		long h = seed ^ x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L;
		h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
		h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
		h ^= h >>> 31;
		return (h >>> 11) * 0x1.0p-53 * 2 - 1;
	}
}
