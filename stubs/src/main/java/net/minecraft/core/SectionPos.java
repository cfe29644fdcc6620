// Stand-in for Minecraft's SectionPos: 16-block section coordinates and their packed long form (x 22, z 22, y 20 bits).
package net.minecraft.core;

public final class SectionPos {
	public static int blockToSectionCoord(int block) { return block >> 4; }

	public static int sectionToBlockCoord(int section) { return section << 4; }

	public static int sectionRelative(int block) { return block & 15; }

	public static long asLong(int x, int y, int z) { return ((long) x & 0x3FFFFFL) << 42 | ((long) z & 0x3FFFFFL) << 20 | y & 0xFFFFFL; }

	public static int x(long section) { return (int) (section >> 42); }

	public static int y(long section) { return (int) (section << 44 >> 44); }

	public static int z(long section) { return (int) (section << 22 >> 42); }

	public static long blockToSection(long block) { return asLong(BlockPos.getX(block) >> 4, BlockPos.getY(block) >> 4, BlockPos.getZ(block) >> 4); }

	public static long getZeroNode(long section) { return section & ~0xFFFFFL; }

	public static long getZeroNode(int x, int z) { return asLong(x, 0, z); }

	public static long offset(long s, Direction d) { return asLong(x(s) + d.getStepX(), y(s) + d.getStepY(), z(s) + d.getStepZ()); }
}
