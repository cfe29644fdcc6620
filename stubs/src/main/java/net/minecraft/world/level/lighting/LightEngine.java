// Stand-in for Minecraft's LightEngine: a breadth-first light spread over stored light levels, with queued decreases and increases.
package net.minecraft.world.level.lighting;
import it.unimi.dsi.fastutil.longs.*;
import net.minecraft.core.*;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.phys.shapes.*;
public abstract class LightEngine<M extends DataLayerStorageMap<M>, S extends LayerLightSectionStorage<M>> {
	protected static final Direction[] PROPAGATION_DIRECTIONS = Direction.values();
	protected static final long PULL_LIGHT_IN_ENTRY = QueueEntry.decreaseAllDirections(1);
	protected final LightChunkGetter chunkSource;
	protected final S storage;
	private final LongLinkedOpenHashSet blockNodesToCheck = new LongLinkedOpenHashSet();
	private final LongArrayFIFOQueue decreaseQueue = new LongArrayFIFOQueue();
	private final LongArrayFIFOQueue increaseQueue = new LongArrayFIFOQueue();
	protected LightEngine(LightChunkGetter chunkSource, S storage) { this.chunkSource = chunkSource; this.storage = storage; }
	/**
	 * Any state that can occlude gives a full block face in this stub, whatever the direction;
	 * Minecraft uses the state's own face occlusion shape for that direction.
	 */
	public static VoxelShape getOcclusionShape(BlockState state, Direction direction) { return state.canOcclude() ? Shapes.block() : Shapes.empty(); }
	protected static boolean shapeOccludes(BlockState from, BlockState to, Direction direction) {
		return Shapes.faceShapeOccludes(getOcclusionShape(from, direction), getOcclusionShape(to, direction.getOpposite()));
	}
	protected static boolean isEmptyShape(BlockState state) { return !state.canOcclude(); }
	protected BlockState getState(BlockPos pos) {
		ChunkAccess chunk = chunkSource.getChunkForLighting(pos.getX() >> 4, pos.getZ() >> 4);
		return chunk == null ? Blocks.BEDROCK.defaultBlockState() : chunk.getBlockState(pos);
	}
	protected int getOpacity(BlockState state) { return Math.max(1, state.getLightDampening()); }
	protected void enqueueDecrease(long blockNode, long entry) { decreaseQueue.enqueue(blockNode); decreaseQueue.enqueue(entry); }
	protected void enqueueIncrease(long blockNode, long entry) { increaseQueue.enqueue(blockNode); increaseQueue.enqueue(entry); }
	public void checkBlock(BlockPos pos) { blockNodesToCheck.add(pos.asLong()); }
	public int runLightUpdates() {
		int count = blockNodesToCheck.size();
		while (!blockNodesToCheck.isEmpty()) checkNode(blockNodesToCheck.removeFirstLong());
		while (!decreaseQueue.isEmpty()) propagateDecrease(decreaseQueue.dequeueLong(), decreaseQueue.dequeueLong());
		while (!increaseQueue.isEmpty()) {
			long node = increaseQueue.dequeueLong(), entry = increaseQueue.dequeueLong();
			int level = QueueEntry.getFromLevel(entry);
			if (storage.storingLightForSection(SectionPos.blockToSection(node)) && storage.getStoredLevel(node) == level) propagateIncrease(node, entry, level);
		}
		return count;
	}
	public int getLightValue(BlockPos pos) { return storage.getLightValue(pos.asLong()); }
	public void setLightEnabled(ChunkPos pos, boolean enable) { storage.setLightEnabled(SectionPos.getZeroNode(pos.x(), pos.z()), enable); }
	public abstract void propagateLightSources(ChunkPos pos);
	protected abstract void checkNode(long blockNode);
	protected abstract void propagateIncrease(long fromNode, long increaseData, int fromLevel);
	protected abstract void propagateDecrease(long fromNode, long decreaseData);
	public static class QueueEntry {
		private static final int DIRECTIONS_SHIFT = 4;
		private static final long ALL_DIRECTIONS = 63L << DIRECTIONS_SHIFT;
		private static final long FROM_EMPTY_SHAPE = 1L << 10;
		private static long bit(Direction direction) { return 1L << (DIRECTIONS_SHIFT + direction.ordinal()); }
		public static long decreaseAllDirections(int oldLevel) { return (oldLevel & 15) | ALL_DIRECTIONS; }
		public static long decreaseSkipOneDirection(int oldLevel, Direction skip) { return (oldLevel & 15) | ALL_DIRECTIONS & ~bit(skip); }
		public static long increaseSkipOneDirection(int level, boolean fromEmptyShape, Direction skip) {
			return (level & 15) | ALL_DIRECTIONS & ~bit(skip) | (fromEmptyShape ? FROM_EMPTY_SHAPE : 0);
		}
		public static long increaseOnlyOneDirection(int level, boolean fromEmptyShape, Direction only) {
			return (level & 15) | bit(only) | (fromEmptyShape ? FROM_EMPTY_SHAPE : 0);
		}
		public static long increaseSkySourceInDirections(boolean down, boolean north, boolean south, boolean west, boolean east) {
			return 15L | (down ? bit(Direction.DOWN) : 0) | (north ? bit(Direction.NORTH) : 0) | (south ? bit(Direction.SOUTH) : 0)
					| (west ? bit(Direction.WEST) : 0) | (east ? bit(Direction.EAST) : 0);
		}
		public static boolean shouldPropagateInDirection(long entry, Direction direction) { return (entry & bit(direction)) != 0; }
		public static boolean isFromEmptyShape(long entry) { return (entry & FROM_EMPTY_SHAPE) != 0; }
		public static int getFromLevel(long entry) { return (int) (entry & 15); }
	}
}
