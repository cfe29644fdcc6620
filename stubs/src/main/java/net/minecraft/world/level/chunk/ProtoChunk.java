// Stand-in for Minecraft's ProtoChunk: a chunk still being generated, holding its status, ticks and entities until it is loaded.
package net.minecraft.world.level.chunk;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.blending.BlendingData;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.*;
import org.jspecify.annotations.Nullable;
public class ProtoChunk extends ChunkAccess {
	final ProtoChunkTicks<Block> blockTicks;
	final ProtoChunkTicks<Fluid> fluidTicks;
	private final List<Entity> entities = Collections.synchronizedList(new ArrayList<>());
	private volatile ChunkStatus status = ChunkStatus.EMPTY;
	public ProtoChunk(ChunkPos chunkPos, UpgradeData upgradeData, LevelChunkSection @Nullable [] sections, ProtoChunkTicks<Block> blockTicks,
			ProtoChunkTicks<Fluid> fluidTicks, LevelHeightAccessor levelHeightAccessor, PalettedContainerFactory containerFactory,
			@Nullable BlendingData blendingData) {
		super(chunkPos, levelHeightAccessor, containerFactory, sections);
		this.blockTicks = blockTicks;
		this.fluidTicks = fluidTicks;
	}
	/**
	 * Only the section changes and flags are ignored; Minecraft's proto chunk also updates
	 * heightmaps and light sources at later stages.
	 */
	@Override public @Nullable BlockState setBlockState(BlockPos pos, BlockState state, @Block.UpdateFlags int flags) {
		return setInSection(pos, state);
	}
	@Override public void addEntity(Entity entity) { entities.add(entity); }
	public List<Entity> getEntities() { return entities; }
	@Override public TickContainerAccess<Block> getBlockTicks() { return blockTicks; }
	@Override public TickContainerAccess<Fluid> getFluidTicks() { return fluidTicks; }
	@Override public ChunkStatus getPersistedStatus() { return status; }
	public void setPersistedStatus(ChunkStatus status) { this.status = status; markUnsaved(); }
}
