// Stand-in for Minecraft's WorldBorder: the square horizontal limit of a level.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

public class WorldBorder {
	private double centerX;
	private double centerZ;
	/**
	 * Fixed here; Minecraft's border can move and resize.
	 */
	private double size = 5.9999968E7;

	public double getMinX() {
		return centerX - size / 2.0;
	}

	public double getMaxX() {
		return centerX + size / 2.0;
	}

	public double getMinZ() {
		return centerZ - size / 2.0;
	}

	public double getMaxZ() {
		return centerZ + size / 2.0;
	}

	public BlockPos clampToBounds(double x, double y, double z) {
		return new BlockPos(Mth.floor(Mth.clamp(x, getMinX(), getMaxX() - 1.0)), Mth.floor(y),
				Mth.floor(Mth.clamp(z, getMinZ(), getMaxZ() - 1.0)));
	}
}
