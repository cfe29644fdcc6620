// Stand-in for Minecraft's VoxelShape: a block's shape, here one box inside the unit cube (or nothing).
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

public final class VoxelShape {
	private final double[] min, max;

	VoxelShape(double[] min, double[] max) {
		this.min = min;
		this.max = max;
	}

	public boolean isEmpty() { return min[0] >= max[0] || min[1] >= max[1] || min[2] >= max[2]; }

	public double min(Direction.Axis axis) { return min[axis.ordinal()]; }

	public double max(Direction.Axis axis) { return max[axis.ordinal()]; }

	public VoxelShape getFaceShape(Direction face) {
		int a = face.getAxis().ordinal();
		if (isEmpty() || (face.getStepX() + face.getStepY() + face.getStepZ() > 0 ? max[a] < 1.0 : min[a] > 0.0)) return Shapes.empty();
		double[] lo = min.clone(), hi = max.clone();
		lo[a] = 0.0;
		hi[a] = 1.0;
		return new VoxelShape(lo, hi);
	}

	boolean coversXZ() { return !isEmpty() && min[0] <= 0.0 && max[0] >= 1.0 && min[2] <= 0.0 && max[2] >= 1.0; }
}
