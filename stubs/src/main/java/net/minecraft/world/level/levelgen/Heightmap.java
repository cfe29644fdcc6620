// Stand-in for Minecraft's Heightmap: per column of a chunk, the first free Y above the highest block of a kind.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
	private final ChunkAccess chunk;
	private final Types type;
	private final int[] firstAvailable = new int[256];

	public Heightmap(ChunkAccess chunk, Types type) {
		this.chunk = chunk;
		this.type = type;
		Arrays.fill(firstAvailable, chunk.getMinY());
	}

	public boolean update(int x, int y, int z, BlockState state) {
		int index = x + z * 16;
		int first = firstAvailable[index];
		if (y < first - 1) return false;
		if (type.isOpaque().test(state)) {
			if (y < first) return false;
			firstAvailable[index] = y + 1;
			return true;
		}
		if (y != first - 1) return false;
		firstAvailable[index] = scanDown(x, y - 1, z);
		return true;
	}

	public void prime() {
		for (int i = 0; i < 256; i++) firstAvailable[i] = scanDown(i & 15, chunk.getMinY() + chunk.getHeight() - 1, i >> 4);
	}

	private int scanDown(int x, int fromY, int z) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int y = fromY; y >= chunk.getMinY(); y--) {
			if (chunk.getSection(chunk.getSectionIndex(y)).hasOnlyAir()) {
				y = (y & ~15);
				continue;
			}
			if (type.isOpaque().test(chunk.getBlockState(pos.set(x, y, z)))) return y + 1;
		}
		return chunk.getMinY();
	}

	public int getFirstAvailable(int x, int z) {
		return firstAvailable[(x & 15) + (z & 15) * 16];
	}

	public enum Types {
		WORLD_SURFACE_WG("WORLD_SURFACE_WG", state -> !state.isAir()),
		WORLD_SURFACE("WORLD_SURFACE", state -> !state.isAir()),
		OCEAN_FLOOR_WG("OCEAN_FLOOR_WG", BlockState::blocksMotion),
		OCEAN_FLOOR("OCEAN_FLOOR", BlockState::blocksMotion),
		MOTION_BLOCKING("MOTION_BLOCKING", state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
		MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES", state -> state.blocksMotion() || !state.getFluidState().isEmpty());

		private final String serializationKey;
		private final Predicate<BlockState> opaque;

		Types(String serializationKey, Predicate<BlockState> opaque) {
			this.serializationKey = serializationKey;
			this.opaque = opaque;
		}

		public String getSerializationKey() {
			return serializationKey;
		}

		public Predicate<BlockState> isOpaque() {
			return opaque;
		}
	}
}
