// Stand-in for Minecraft's WorldGenRegion: the level view over a chunk and its neighbours during one generation step.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.*;

import net.minecraft.core.*;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.*;
import net.minecraft.util.*;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.attribute.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.blockscan.BlockMatcher;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.chunk.status.*;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.*;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.*;
import net.minecraft.world.ticks.*;

public class WorldGenRegion implements WorldGenLevel {
	private final ServerLevel level;
	private final StaticCache2D<GenerationChunkHolder> cache;
	private final ChunkStep generatingStep;
	private final ChunkAccess center;
	private final ChunkPos centerPos;
	private final RegionTicks<Block> blockTicks = new RegionTicks<>(ChunkAccess::getBlockTicks);
	private final RegionTicks<Fluid> fluidTicks = new RegionTicks<>(ChunkAccess::getFluidTicks);
	private Supplier<String> currentlyGenerating;
	private RandomSource random;
	private BiomeManager biomeManager;
	private EnvironmentAttributeSystem environmentAttributes;
	private long subTickCount;

	// Calls none of its own overridable methods: subclasses are not set up yet.
	public WorldGenRegion(ServerLevel level, StaticCache2D<GenerationChunkHolder> cache, ChunkStep generatingStep, ChunkAccess center) {
		this.level = level;
		this.cache = cache;
		this.generatingStep = generatingStep;
		this.center = center;
		this.centerPos = center.getPos();
	}

	public ChunkPos getCenter() { return centerPos; }
	public void setCurrentlyGenerating(Supplier<String> currentlyGenerating) { this.currentlyGenerating = currentlyGenerating; }
	public ChunkAccess getChunk(int x, int z) { return getChunk(x, z, ChunkStatus.EMPTY, true); }

	// Outside the region: the level's chunk, never generated further from here.
	public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
		// Minecraft gives null for a chunk outside the region or short of the asked status when
		// create is false and throws when it is true; this stub ignores the status and falls back
		// to the level's chunk.
		return cache.contains(x, z) ? cache.get(x, z).getLatestChunk() : level.getChunkSource().getChunk(x, z, ChunkStatus.EMPTY, create);
	}

	private ChunkAccess at(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
	public boolean hasChunk(int x, int z) { return cache.contains(x, z); }
	public boolean isOldChunkAround(ChunkPos pos, int range) { return false; }
	public int getMinY() { return level.getMinY(); }
	public int getHeight() { return level.getHeight(); }
	public int getHeight(Heightmap.Types type, int x, int z) { return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1; }
	public int getSeaLevel() { return level.getChunkSource().getGenerator().getSeaLevel(); }
	public DimensionType dimensionType() { return level.dimensionType(); }

	public BiomeManager getBiomeManager() {
		if (biomeManager == null) biomeManager = new BiomeManager(this::getNoiseBiome, level.getSeed());
		return biomeManager;
	}

	public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
		ChunkAccess chunk = getChunk(QuartPos.toBlock(quartX) >> 4, QuartPos.toBlock(quartZ) >> 4);
		Holder<Biome> biome = chunk == null ? null : chunk.getNoiseBiome(quartX, quartY, quartZ);
		return biome != null ? biome : getUncachedNoiseBiome(quartX, quartY, quartZ);
	}

	public Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
		ServerChunkCache source = level.getChunkSource();
		return source.getGenerator().getBiomeSource().createResolver(source.chunkMap.randomState().createClimateSampler(SamplerContext.builder().build()))
			.getNoiseBiome(quartX, quartY, quartZ);
	}

	public EnvironmentAttributeReader environmentAttributes() {
		if (environmentAttributes == null) {
			EnvironmentAttributeSystem.Builder builder = EnvironmentAttributeSystem.builder();
			EnvironmentAttributeSystem.addStaticLayers(builder, this);
			environmentAttributes = builder.build();
		}
		return environmentAttributes;
	}

	public BlockState getBlockState(BlockPos pos) { return isOutsideBuildHeight(pos.getY()) ? Blocks.VOID_AIR.defaultBlockState() : at(pos).getBlockState(pos); }
	public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
	public boolean isStateAtPosition(BlockPos pos, Predicate<BlockState> predicate) { return predicate.test(getBlockState(pos)); }
	public boolean isFluidAtPosition(BlockPos pos, Predicate<FluidState> predicate) { return predicate.test(getFluidState(pos)); }
	public BlockEntity getBlockEntity(BlockPos pos) { return isOutsideBuildHeight(pos.getY()) ? null : at(pos).getBlockEntity(pos); }

	public boolean setBlock(BlockPos pos, BlockState state, @Block.UpdateFlags int flags, int recursionLeft) {
		if (!ensureCanWrite(pos)) return false;
		ChunkAccess chunk = at(pos);
		// Unlike Minecraft, this neither updates points of interest nor marks states that need
		// post-processing.
		BlockState old = chunk.setBlockState(pos, state, flags);
		if (old != null && old.getBlock() != state.getBlock() && chunk.getBlockEntity(pos) != null) chunk.removeBlockEntity(pos);
		BlockEntity entity = state.getBlock().newBlockEntity(pos.immutable(), state);
		if (entity != null) chunk.setBlockEntity(entity);
		return true;
	}

	public boolean removeBlock(BlockPos pos, boolean movedByPiston) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, 512); }

	public boolean destroyBlock(BlockPos pos, boolean dropResources, Entity breaker, int updateLimit) {
		BlockState state = getBlockState(pos);
		// dropResources is ignored, so nothing drops; Minecraft drops the block's items into the
		// level when it is true.
		return !state.is(Blocks.AIR) && !state.is(Blocks.VOID_AIR) && setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, updateLimit);
	}

	/**
	 * Covers the whole cached region; Minecraft limits writes to the generating step's block state
	 * write radius around the center.
	 */
	public boolean isWithinWriteZone(BlockPos pos) { return cache.contains(pos.getX() >> 4, pos.getZ() >> 4); }
	public boolean ensureCanWrite(BlockPos pos) { return isWithinWriteZone(pos) && !isOutsideBuildHeight(pos.getY()); }
	public BlockMatcher findBlocksIn(BlockPos from, BlockPos to) { return new BlockMatcher(this, from, to); }
	public LevelTickAccess<Block> getBlockTicks() { return blockTicks; }
	public LevelTickAccess<Fluid> getFluidTicks() { return fluidTicks; }
	/**
	 * Minecraft builds this from the level's difficulty, day time and moon brightness; here only
	 * whether game time is past zero counts.
	 */
	public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(level.getGameTime() > 0 ? 1.5f : 1.0f); }

	public boolean addFreshEntity(Entity entity) {
		at(entity.blockPosition()).addEntity(entity);
		return true;
	}

	public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> type, AABB box, Predicate<? super T> predicate) { return List.of(); }
	public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) { return List.of(); }
	public Player getNearestPlayer(double x, double y, double z, double maxDistance, Predicate<Entity> predicate) { return null; }
	public List<Player> players() { return List.of(); }
	public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
	public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {}
	public void levelEvent(Entity source, int type, BlockPos pos, int data) {}
	public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {}
	public int getSkyDarken() { return 0; }
	public LevelLightEngine getLightEngine() { return level.getLightEngine(); }
	public WorldBorder getWorldBorder() { return level.getWorldBorder(); }
	public boolean isClientSide() { return false; }
	public ServerLevel getLevel() { return level; }
	public RegistryAccess registryAccess() { return level.registryAccess(); }
	/**
	 * Empty here, where Minecraft returns the level's enabled features.
	 */
	public FeatureFlagSet enabledFeatures() { return FeatureFlagSet.of(); }
	public LevelData getLevelData() { return level.getLevelData(); }
	public MinecraftServer getServer() { return level.getServer(); }
	public ChunkSource getChunkSource() { return level.getChunkSource(); }
	public long getSeed() { return level.getSeed(); }

	public RandomSource getRandom() {
		if (random == null) random = RandomSource.create(level.getSeed() ^ centerPos.toLong() ^ generatingStep.targetStatus().getName().hashCode());
		return random;
	}

	public long nextSubTickCount() { return subTickCount++; }

	public String toString() {
		return "WorldGenRegion[" + centerPos + ", " + generatingStep.targetStatus() + (currentlyGenerating != null ? ", " + currentlyGenerating.get() : "")
			+ ", " + center.getPersistedStatus() + "]";
	}

	// Scheduled ticks written during generation go to the chunk holding the position.
	private final class RegionTicks<T> implements LevelTickAccess<T> {
		private final Function<ChunkAccess, TickContainerAccess<T>> ticks;

		RegionTicks(Function<ChunkAccess, TickContainerAccess<T>> ticks) { this.ticks = ticks; }
		public void schedule(ScheduledTick<T> tick) { ticks.apply(at(tick.pos())).schedule(tick); }
		public boolean hasScheduledTick(BlockPos pos, T type) { return ticks.apply(at(pos)).hasScheduledTick(pos, type); }
		public boolean willTickThisTick(BlockPos pos, T type) { return false; }
		public int count() { return ticks.apply(center).count(); }
	}
}
