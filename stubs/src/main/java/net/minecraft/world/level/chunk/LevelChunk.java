// Stand-in for Minecraft's LevelChunk: a fully generated chunk loaded in a level, ticking its block entities.
package net.minecraft.world.level.chunk;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.*;
import org.jspecify.annotations.Nullable;
public class LevelChunk extends ChunkAccess {
	private final Level level;
	private final List<BoundTickingBlockEntity> tickers = new ArrayList<>();
	private final TickContainerAccess<Block> blockTicks;
	private final TickContainerAccess<Fluid> fluidTicks;
	public LevelChunk(Level level, ChunkPos pos) { this(level, pos, null); }
	private LevelChunk(Level level, ChunkPos pos, LevelChunkSection @Nullable [] sections) {
		super(pos, level, PalettedContainerFactory.create(level.registryAccess()), sections);
		this.level = level;
		this.blockTicks = level instanceof ServerLevel server ? server.getBlockTicks() : new LevelTicks<>();
		this.fluidTicks = level instanceof ServerLevel server ? server.getFluidTicks() : new LevelTicks<>();
	}
	public LevelChunk(ServerLevel level, ProtoChunk proto) {
		this(level, proto.getPos(), proto.getSections());
		copyFrom(proto);
		for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) setBlockEntity(blockEntity);
		initializeLightSources();
		proto.blockTicks.scheduledTicks().forEach(blockTicks::schedule);
		proto.fluidTicks.scheduledTicks().forEach(fluidTicks::schedule);
		for (Entity entity : List.copyOf(proto.getEntities())) level.addFreshEntity(entity);
	}
	public Level getLevel() { return level; }
	/**
	 * Only the section and the sky light sources change here, and flags are ignored; Minecraft
	 * also updates heightmaps, runs the blocks' place and remove hooks and creates or drops block
	 * entities.
	 */
	@Override public @Nullable BlockState setBlockState(BlockPos pos, BlockState state, @Block.UpdateFlags int flags) {
		BlockState old = setInSection(pos, state);
		if (old != null) getSkyLightSources().update(this, pos.getX() & 15, pos.getY(), pos.getZ() & 15);
		return old;
	}
	@Override public void setBlockEntity(BlockEntity blockEntity) {
		super.setBlockEntity(blockEntity);
		blockEntity.setLevel(level);
		synchronized (tickers) {
			tickers.removeIf(ticker -> ticker.blockEntity.getBlockPos().equals(blockEntity.getBlockPos()));
			// Every block entity gets a ticker here; in Minecraft only those whose block supplies
			// a ticker are ticked.
			tickers.add(new BoundTickingBlockEntity(blockEntity));
		}
	}
	@Override public void removeBlockEntity(BlockPos pos) {
		super.removeBlockEntity(pos);
		synchronized (tickers) { tickers.removeIf(ticker -> ticker.blockEntity.getBlockPos().equals(pos)); }
	}
	public void tickBlockEntities() {
		List<BoundTickingBlockEntity> now;
		synchronized (tickers) { now = List.copyOf(tickers); }
		for (BoundTickingBlockEntity ticker : now) ticker.tick();
	}
	@Override public void addEntity(Entity entity) { level.addFreshEntity(entity); }
	@Override public TickContainerAccess<Block> getBlockTicks() { return blockTicks; }
	@Override public TickContainerAccess<Fluid> getFluidTicks() { return fluidTicks; }
	@Override public ChunkStatus getPersistedStatus() { return ChunkStatus.FULL; }
	static final class BoundTickingBlockEntity {
		private final BlockEntity blockEntity;
		BoundTickingBlockEntity(BlockEntity blockEntity) { this.blockEntity = blockEntity; }
		void tick() { if (blockEntity.getLevel() != null) blockEntity.tick(); }
	}
}
