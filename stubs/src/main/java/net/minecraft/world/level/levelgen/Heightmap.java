// Stand-in for Minecraft's Heightmap: per column of a chunk, the first free Y above the highest block of a kind.
package net.minecraft.world.level.levelgen;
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
		for (int i = 0; i < 256; i++) firstAvailable[i] = scanDown(i & 15, chunk.getMaxY(), i >> 4);
	}
	public void update(int x, int y, int z, BlockState state) {
		int index = x + z * 16, first = firstAvailable[index];
		if (type.isOpaque().test(state)) { if (y >= first) firstAvailable[index] = y + 1; }
		else if (y == first - 1) firstAvailable[index] = scanDown(x, y - 1, z);
	}
	private int scanDown(int x, int fromY, int z) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int y = fromY; y >= chunk.getMinY(); y--) {
			if (chunk.getSection(chunk.getSectionIndex(y)).hasOnlyAir()) { y = (y & ~15); continue; }
			if (type.isOpaque().test(chunk.getBlockState(pos.set(x, y, z)))) return y + 1;
		}
		return chunk.getMinY();
	}
	public int getFirstAvailable(int x, int z) { return firstAvailable[(x & 15) + (z & 15) * 16]; }
	public enum Types {
		WORLD_SURFACE_WG(state -> !state.isAir()), WORLD_SURFACE(state -> !state.isAir()), OCEAN_FLOOR_WG(BlockState::blocksMotion),
		OCEAN_FLOOR(BlockState::blocksMotion), MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
		/**
		 * Leaves count as blocking in this stub, just as in MOTION_BLOCKING, unlike Minecraft,
		 * whose MOTION_BLOCKING_NO_LEAVES skips leaf blocks.
		 */
		MOTION_BLOCKING_NO_LEAVES(state -> state.blocksMotion() || !state.getFluidState().isEmpty());
		private final Predicate<BlockState> opaque;
		Types(Predicate<BlockState> opaque) { this.opaque = opaque; }
		public String getSerializationKey() { return name(); }
		public Predicate<BlockState> isOpaque() { return opaque; }
	}
}
