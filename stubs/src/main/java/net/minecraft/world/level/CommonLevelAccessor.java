// Stand-in for Minecraft's CommonLevelAccessor: what client and server levels share, such as surface lookups.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

public interface CommonLevelAccessor extends LevelReader {
	default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
		return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
	}
}
