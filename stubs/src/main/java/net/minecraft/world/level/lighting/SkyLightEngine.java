// Stand-in for Minecraft's SkyLightEngine: full sky light down each column to its lowest source, spreading sideways and below.
package net.minecraft.world.level.lighting;
import net.minecraft.core.*;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.*;
import org.jspecify.annotations.Nullable;
public class SkyLightEngine extends LightEngine<SkyLightSectionStorage.SkyDataLayerStorageMap, SkyLightSectionStorage> {
	private static final long REMOVE_TOP_SKY_SOURCE_ENTRY = QueueEntry.decreaseSkipOneDirection(15, Direction.UP);
	private static final long REMOVE_SKY_SOURCE_ENTRY = QueueEntry.decreaseAllDirections(15);
	private static final long ADD_SKY_SOURCE_ENTRY = QueueEntry.increaseSkipOneDirection(15, false, Direction.UP);
	private final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
	public SkyLightEngine(LightChunkGetter chunkSource) { super(chunkSource, new SkyLightSectionStorage(chunkSource)); }
	private @Nullable ChunkSkyLightSources getChunkSources(int chunkX, int chunkZ) {
		ChunkAccess chunk = chunkSource.getChunkForLighting(chunkX, chunkZ);
		return chunk == null ? null : chunk.getSkyLightSources();
	}
	private int lowestSourceY(int x, int z, int missing) {
		ChunkSkyLightSources sources = getChunkSources(x >> 4, z >> 4);
		return sources == null ? missing : sources.getLowestSourceY(x, z);
	}
	private boolean stored(long blockNode) { return storage.storingLightForSection(SectionPos.blockToSection(blockNode)); }
	@Override protected void checkNode(long blockNode) {
		int x = BlockPos.getX(blockNode), y = BlockPos.getY(blockNode), z = BlockPos.getZ(blockNode);
		int lowest = storage.lightOnInSection(SectionPos.blockToSection(blockNode)) ? lowestSourceY(x, z, Integer.MAX_VALUE) : Integer.MAX_VALUE;
		if (lowest != Integer.MAX_VALUE) updateSourceRun(x, z, lowest);
		if (!stored(blockNode)) return;
		int oldLevel = storage.getStoredLevel(blockNode);
		if (y >= lowest) {
			enqueueDecrease(blockNode, REMOVE_SKY_SOURCE_ENTRY);
			enqueueIncrease(blockNode, ADD_SKY_SOURCE_ENTRY);
		} else if (oldLevel > 0) {
			storage.setStoredLevel(blockNode, 0);
			enqueueDecrease(blockNode, QueueEntry.decreaseAllDirections(oldLevel));
		} else enqueueDecrease(blockNode, PULL_LIGHT_IN_ENTRY);
	}
	private void updateSourceRun(int x, int z, int lowest) {
		int minY = chunkSource.getLevel().getMinY();
		for (int y = lowest - 1; y >= minY; y--) {
			long node = BlockPos.asLong(x, y, z);
			if (!stored(node) || storage.getStoredLevel(node) != 15) break;
			storage.setStoredLevel(node, 0);
			enqueueDecrease(node, y == lowest - 1 ? REMOVE_TOP_SKY_SOURCE_ENTRY : REMOVE_SKY_SOURCE_ENTRY);
		}
		for (int y = Math.max(lowest, minY); y <= chunkSource.getLevel().getMaxY(); y++) {
			long node = BlockPos.asLong(x, y, z);
			if (!stored(node) || storage.getStoredLevel(node) == 15) break;
			storage.setStoredLevel(node, 15);
			enqueueIncrease(node, ADD_SKY_SOURCE_ENTRY);
		}
	}
	@Override protected void propagateIncrease(long fromNode, long increaseData, int fromLevel) {
		BlockState fromState = null;
		for (Direction direction : PROPAGATION_DIRECTIONS) {
			long toNode = BlockPos.offset(fromNode, direction);
			if (!QueueEntry.shouldPropagateInDirection(increaseData, direction) || !stored(toNode)) continue;
			int toLevel = storage.getStoredLevel(toNode);
			if (fromLevel - 1 <= toLevel) continue;
			BlockState toState = getState(mutablePos.set(toNode));
			int newToLevel = fromLevel - getOpacity(toState);
			if (newToLevel <= toLevel) continue;
			if (fromState == null) fromState = QueueEntry.isFromEmptyShape(increaseData) ? Blocks.AIR.defaultBlockState() : getState(mutablePos.set(fromNode));
			if (shapeOccludes(fromState, toState, direction)) continue;
			storage.setStoredLevel(toNode, newToLevel);
			if (newToLevel > 1) enqueueIncrease(toNode, QueueEntry.increaseSkipOneDirection(newToLevel, isEmptyShape(toState), direction.getOpposite()));
		}
	}
	@Override protected void propagateDecrease(long fromNode, long decreaseData) {
		int oldFromLevel = QueueEntry.getFromLevel(decreaseData);
		for (Direction direction : PROPAGATION_DIRECTIONS) {
			long toNode = BlockPos.offset(fromNode, direction);
			if (!QueueEntry.shouldPropagateInDirection(decreaseData, direction) || !stored(toNode)) continue;
			int toLevel = storage.getStoredLevel(toNode);
			if (toLevel == 0) continue;
			if (toLevel <= oldFromLevel - 1) {
				storage.setStoredLevel(toNode, 0);
				enqueueDecrease(toNode, QueueEntry.decreaseSkipOneDirection(toLevel, direction.getOpposite()));
			} else enqueueIncrease(toNode, QueueEntry.increaseOnlyOneDirection(toLevel, false, direction.getOpposite()));
		}
	}
	@Override public void setLightEnabled(ChunkPos pos, boolean enable) {
		super.setLightEnabled(pos, enable);
		ChunkSkyLightSources sources = getChunkSources(pos.x(), pos.z());
		if (!enable || sources == null) return;
		for (int sectionY = storage.getTopSectionY(SectionPos.getZeroNode(pos.x(), pos.z())) - 1; sectionY >= storage.getBottomSectionY(); sectionY--) {
			if (sectionY << 4 < sources.getHighestLowestSourceY()) break;
			DataLayer data = storage.getDataLayerToWrite(SectionPos.asLong(pos.x(), sectionY, pos.z()));
			if (data != null && data.isEmpty()) data.fill(15);
		}
	}
	@Override public void propagateLightSources(ChunkPos pos) {
		long zeroNode = SectionPos.getZeroNode(pos.x(), pos.z());
		storage.setLightEnabled(zeroNode, true);
		int minX = pos.getMinBlockX(), minZ = pos.getMinBlockZ(), floor = chunkSource.getLevel().getMinY();
		int[] lowest = new int[256];
		int[][] sides = new int[256][];
		for (int i = 0; i < 256; i++) {
			int x = minX + (i & 15), z = minZ + (i >> 4);
			lowest[i] = lowestSourceY(x, z, floor);
			sides[i] = new int[] {lowestSourceY(x, z - 1, Integer.MIN_VALUE), lowestSourceY(x, z + 1, Integer.MIN_VALUE),
					lowestSourceY(x - 1, z, Integer.MIN_VALUE), lowestSourceY(x + 1, z, Integer.MIN_VALUE)};
		}
		for (int sectionY = storage.getTopSectionY(zeroNode) - 1; sectionY >= storage.getBottomSectionY(); sectionY--) {
			DataLayer data = storage.getDataLayerToWrite(SectionPos.asLong(pos.x(), sectionY, pos.z()));
			if (data == null) continue;
			int sectionMinY = sectionY << 4;
			for (int i = 0; i < 256; i++) {
				int[] side = sides[i];
				int neighbours = Math.max(Math.max(side[0], side[1]), Math.max(side[2], side[3]));
				for (int y = sectionMinY + 15; y >= Math.max(sectionMinY, lowest[i]); y--) {
					data.set(i & 15, y & 15, i >> 4, 15);
					if (y == lowest[i] || y < neighbours) enqueueIncrease(BlockPos.asLong(minX + (i & 15), y, minZ + (i >> 4)),
							QueueEntry.increaseSkySourceInDirections(y == lowest[i] && y > floor, y < side[0], y < side[1], y < side[2], y < side[3]));
				}
			}
		}
	}
}
