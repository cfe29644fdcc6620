// Stand-in for Minecraft's PlayerSpawnFinder: finds a standing position in a column for the world spawn.
package net.minecraft.server.level;

import net.minecraft.core.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public final class PlayerSpawnFinder {
	// The block above the first full top face walking down from the column's top; null if there is none or water is met.
	public static BlockPos getLevelRespawnPos(ServerLevel level, int x, int z) {
		LevelChunk chunk = level.getChunk(x >> 4, z >> 4);
		int topY = level.dimensionType().hasCeiling() ? level.getChunkSource().getGenerator().getSpawnHeight(level)
			: chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x & 15, z & 15);
		int surface = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15);
		if (topY < level.getMinY() || surface <= topY && surface > chunk.getHeight(Heightmap.Types.OCEAN_FLOOR, x & 15, z & 15)) return null;
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int y = Math.min(topY + 1, level.getMaxY()); y >= level.getMinY(); y--) {
			BlockState state = level.getBlockState(pos.set(x, y, z));
			if (!state.getFluidState().isEmpty()) return null;
			if (Block.isFaceFull(state.getCollisionShape(level, pos), Direction.UP)) return pos.above().immutable();
		}
		return null;
	}
}
