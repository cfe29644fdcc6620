// Stand-in for Minecraft's BlockPos: integer block coordinates, also packed into a long (x 26, z 26, y 12 bits).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos {
	public static final BlockPos ZERO = new BlockPos(0, 0, 0);
	protected int x, y, z;

	public BlockPos(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static BlockPos containing(Vec3 pos) { return new BlockPos(Mth.floor(pos.x), Mth.floor(pos.y), Mth.floor(pos.z)); }

	public static long asLong(int x, int y, int z) { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | y & 0xFFFL; }

	public static int getX(long pos) { return (int) (pos >> 38); }

	public static int getY(long pos) { return (int) (pos << 52 >> 52); }

	public static int getZ(long pos) { return (int) (pos << 26 >> 38); }

	public static long offset(long p, Direction d) { return asLong(getX(p) + d.getStepX(), getY(p) + d.getStepY(), getZ(p) + d.getStepZ()); }

	public static long getFlatIndex(long pos) { return pos & ~15L; }

	/**
	 * Builds every position up front as separate objects, looping x, then z, then y; Minecraft's
	 * version is lazy, reuses one mutable position, and steps x, then y, then z.
	 */
	public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
		List<BlockPos> all = new ArrayList<>();
		for (int py = Math.min(a.y, b.y); py <= Math.max(a.y, b.y); py++)
			for (int pz = Math.min(a.z, b.z); pz <= Math.max(a.z, b.z); pz++)
				for (int px = Math.min(a.x, b.x); px <= Math.max(a.x, b.x); px++) all.add(new BlockPos(px, py, pz));
		return all;
	}

	public int getX() { return x; }

	public int getY() { return y; }

	public int getZ() { return z; }

	public long asLong() { return asLong(x, y, z); }

	public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

	public BlockPos above() { return offset(0, 1, 0); }

	public BlockPos above(int n) { return offset(0, n, 0); }

	public BlockPos below() { return offset(0, -1, 0); }

	public BlockPos below(int n) { return offset(0, -n, 0); }

	public BlockPos atY(int newY) { return new BlockPos(x, newY, z); }

	public BlockPos immutable() { return this; }

	public double distSqr(BlockPos o) { return (double) (x - o.x) * (x - o.x) + (double) (y - o.y) * (y - o.y) + (double) (z - o.z) * (z - o.z); }

	public int distManhattan(BlockPos o) { return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z); }

	@Override
	public boolean equals(Object o) { return o instanceof BlockPos p && x == p.x && y == p.y && z == p.z; }

	@Override
	public int hashCode() { return (y + z * 31) * 31 + x; }

	@Override
	public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

	public static class MutableBlockPos extends BlockPos {
		public MutableBlockPos() { super(0, 0, 0); }

		public MutableBlockPos set(int nx, int ny, int nz) {
			x = nx;
			y = ny;
			z = nz;
			return this;
		}

		public MutableBlockPos set(long pos) { return set(getX(pos), getY(pos), getZ(pos)); }

		@Override
		public BlockPos immutable() { return new BlockPos(x, y, z); }
	}
}
