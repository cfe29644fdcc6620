// Stand-in for Minecraft's ChunkSkyLightSources: per column of a chunk, the lowest Y that still sees the sky.
package net.minecraft.world.level.lighting;
import java.util.Arrays;
import net.minecraft.core.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.phys.shapes.Shapes;
public class ChunkSkyLightSources {
	private final int minY, maxY;
	private final int[] lowest = new int[256];
	private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
	public ChunkSkyLightSources(LevelHeightAccessor level) {
		this.minY = level.getMinY();
		this.maxY = level.getMaxY();
		Arrays.fill(lowest, minY);
	}
	public void fillFrom(ChunkAccess chunk) { for (int i = 0; i < 256; i++) lowest[i] = scan(chunk, i & 15, i >> 4); }
	private int scan(ChunkAccess chunk, int x, int z) {
		BlockState above = Blocks.AIR.defaultBlockState();
		for (int y = maxY; y >= minY; y--) {
			LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
			if (section.hasOnlyAir()) { above = Blocks.AIR.defaultBlockState(); y = y & ~15; continue; }
			BlockState below = section.getBlockState(x, y & 15, z);
			if (occluded(above, below)) return y + 1;
			above = below;
		}
		return minY;
	}
	public boolean update(BlockGetter level, int x, int y, int z) {
		int index = z * 16 + x, old = lowest[index];
		if (y + 1 < old) return false;
		BlockState above = y + 1 > maxY ? Blocks.AIR.defaultBlockState() : level.getBlockState(pos.set(x, y + 1, z));
		int found = minY;
		for (int at = Math.min(y, maxY); at >= minY; at--) {
			BlockState below = level.getBlockState(pos.set(x, at, z));
			if (occluded(above, below)) { found = at + 1; break; }
			above = below;
		}
		lowest[index] = found;
		return found != old;
	}
	/**
	 * A column open all the way down reads as the world's minimum Y in this stub, while Minecraft
	 * reports Integer.MIN_VALUE for that case.
	 */
	public int getLowestSourceY(int x, int z) { return lowest[(z & 15) * 16 + (x & 15)]; }
	public int getHighestLowestSourceY() { return Arrays.stream(lowest).max().getAsInt(); }
	private static boolean occluded(BlockState above, BlockState below) {
		return below.getLightDampening() != 0 || Shapes.faceShapeOccludes(LightEngine.getOcclusionShape(above, Direction.DOWN),
				LightEngine.getOcclusionShape(below, Direction.UP));
	}
}
