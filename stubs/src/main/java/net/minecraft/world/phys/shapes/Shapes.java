// Stand-in for Minecraft's Shapes: makes and compares block shapes.
package net.minecraft.world.phys.shapes;

public final class Shapes {
	private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);
	private static final VoxelShape EMPTY = box(0, 0, 0, 0, 0, 0);

	public static VoxelShape block() { return BLOCK; }

	public static VoxelShape empty() { return EMPTY; }

	public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		return new VoxelShape(new double[] {minX, minY, minZ}, new double[] {maxX, maxY, maxZ});
	}

	/**
	 * One shape must span X and Z on its own; Minecraft tests their union.
	 */
	public static boolean faceShapeOccludes(VoxelShape a, VoxelShape b) { return a.coversXZ() || b.coversXZ(); }
}
