/*
 * Presents one band of a stacked world-gen region as a region of its own, so generation code can
 * work in band-local coordinates. Each call that takes a position adds the band's shift to y and
 * forwards to the stacked region. Block reads and writes outside the band's local height range
 * return void air, empty fluid, null or false instead. Chunks come back as cached BandChunk views,
 * biome lookups are clamped to the band, and block and fluid ticks go through ShiftedTicks
 * wrappers built in the constructor. Several overrides check for a null field because the
 * superclass constructor runs before the final fields are assigned.
 */
package codx.customchunks.gen;

import codx.customchunks.Band;
import codx.customchunks.Stack;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.attribute.SpatialAttributeInterpolator;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.blockscan.BlockMatcher;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTickAccess;

import org.jspecify.annotations.Nullable;

/** A per-band view over the stacked region: local y maps to stacked y + shift. */
final class BandRegion extends WorldGenRegion {
    /**
     * The real region in absolute coordinates; nearly every override ends up here.
     */
    private final WorldGenRegion stacked;
    private final Band band;
    private final Stack stack;
    private final BiomeManager biomes;
    private final ShiftedTicks<Block> blockTicks;
    private final ShiftedTicks<Fluid> fluidTicks;
    /**
     * Keyed by object identity, so each distinct chunk object gets exactly one BandChunk. Repeated
     * getChunk calls for the same chunk therefore return the same view instance.
     */
    private final Map<ChunkAccess, BandChunk> views = new IdentityHashMap<>();

    BandRegion(WorldGenRegion stacked, Band band, Stack stack) {
        // The center chunk is fetched from the stacked region directly, because this object's own
        // getChunk depends on fields that are not yet assigned.
        super(stacked.getLevel(), ((RegionOrigin) stacked).customchunks$holders(), ((RegionOrigin) stacked).customchunks$step(), stacked.getChunk(stacked.getCenter().x(), stacked.getCenter().z()));
        this.stacked = stacked;
        this.band = band;
        this.stack = stack;
        // Built once and returned as-is by getBiomeManager.
        this.biomes = bandBiomes(stacked.getBiomeManager(), stacked, band);
        // Both tick wrappers share the same band shift as the block accessors, so ticks scheduled
        // here land beside the blocks written here.
        this.blockTicks = new ShiftedTicks<>(stacked.getBlockTicks(), band.shift());
        this.fluidTicks = new ShiftedTicks<>(stacked.getFluidTicks(), band.shift());
    }

    // Biome lookups sample the stacked region at the band-local height clamped to the band, shifted to absolute;
    // out-of-band samples equal the band edge.
    static BiomeManager bandBiomes(BiomeManager stacked, WorldGenRegion region, Band band) {
        // QuartPos.fromBlock turns block y into biome-quart y, a quarter of the block value. For
        // example, a shift of 128 becomes 32 quarts.
        int shift = QuartPos.fromBlock(band.shift());
        // Inclusive quart bounds of the band. For example, localMinY -64 and height 384 give lo =
        // -16 and hi = fromBlock(320) - 1 = 79.
        int lo = QuartPos.fromBlock(band.localMinY()), hi = QuartPos.fromBlock(band.localMinY() + band.height()) - 1;
        // withDifferentSource keeps the manager's zoom seed but swaps the noise source. With the
        // numbers above and shift 128, a request at quart y 100 is clamped to 79 and then sampled
        // at 79 + 32 = 111 in the stacked region.
        return stacked.withDifferentSource((x, y, z) -> region.getNoiseBiome(x, Mth.clamp(y, lo, hi) + shift, z));
    }

    // one view per underlying chunk, cached
    BandChunk view(ChunkAccess chunk) {
        // A view is created lazily the first time a chunk is seen.
        return views.computeIfAbsent(chunk, c -> new BandChunk(c, band, stack, stacked.getLevel()));
    }

    private boolean outside(BlockPos pos) {
        // isOutsideBuildHeight reads the overridden getMinY and getHeight. The test is therefore
        // against the band's local range, not the stacked world's range.
        return isOutsideBuildHeight(pos.getY());
    }

    private BlockPos absolute(BlockPos local) {
        // For example, local y 10 with shift 128 becomes absolute y 138. A negative shift moves
        // the position down instead.
        return local.above(band.shift());
    }

    @Override
    public int getMinY() {
        return band.localMinY();
    }

    @Override
    public int getHeight() {
        return band.height();
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        // x >> 4 rounds toward negative infinity, so x = -1 maps to chunk -1. The raw stacked
        // chunk is passed, not a view, and the band conversion is left to BandChunks.height.
        return BandChunks.height(stacked.getChunk(x >> 4, z >> 4), band, type, x, z);
    }

    @Override
    public int getSeaLevel() {
        // Sea level comes from the band's own generator, not from the stacked region.
        return band.generator().getSeaLevel();
    }

    @Override
    public DimensionType dimensionType() {
        return band == null ? super.dimensionType() : band.type(); // super() runs before band is set
    }

    @Override
    public BiomeManager getBiomeManager() {
        return biomes;
    }

    @Override
    public Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
        // The block shift is converted to quarts as in bandBiomes, but this lookup is not clamped
        // to the band.
        return stacked.getUncachedNoiseBiome(quartX, quartY + QuartPos.fromBlock(band.shift()), quartZ);
    }

    @Override
    public EnvironmentAttributeReader environmentAttributes() {
        // The stacked reader and the shift are captured once when this method is called; the local
        // name shadows the field inside the anonymous reader.
        EnvironmentAttributeReader stacked = this.stacked.environmentAttributes();
        int shift = band.shift();
        return new EnvironmentAttributeReader() {
            @Override
            public <Value> Value getDimensionValue(EnvironmentAttribute<Value> attribute) {
                // Dimension-wide values have no position, so they pass straight through.
                return stacked.getDimensionValue(attribute);
            }

            @Override
            public <Value> Value getValue(EnvironmentAttribute<Value> attribute, Vec3 pos, @Nullable SpatialAttributeInterpolator interpolator) {
                // Only the vertical component is shifted.
                return stacked.getValue(attribute, pos.add(0, shift, 0), interpolator);
            }
        };
    }

    // chunks are handed out as band views
    @Override
    public ChunkAccess getChunk(int x, int z) {
        // Every chunk handed out is wrapped, so callers never see absolute chunk heights through
        // this region.
        return view(stacked.getChunk(x, z));
    }

    @Override
    public @Nullable ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean loadOrGenerate) {
        var chunk = stacked.getChunk(x, z, status, loadOrGenerate);
        // A null from the stacked region passes through unchanged rather than being wrapped.
        return chunk == null ? null : view(chunk);
    }

    @Override
    public boolean hasChunk(int x, int z) {
        // Chunk x and z are unaffected by the vertical shift, so this and the next few calls
        // forward unchanged.
        return stacked.hasChunk(x, z);
    }

    @Override
    public boolean isOldChunkAround(ChunkPos pos, int range) {
        return stacked.isOldChunkAround(pos, range);
    }

    @Override
    public ChunkPos getCenter() {
        return stacked.getCenter();
    }

    @Override
    public void setCurrentlyGenerating(@Nullable Supplier<String> currentlyGenerating) {
        stacked.setCurrentlyGenerating(currentlyGenerating);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Out-of-band reads see void air rather than a neighbouring band's blocks.
        return outside(pos) ? Blocks.VOID_AIR.defaultBlockState() : stacked.getBlockState(absolute(pos));
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return outside(pos) ? Fluids.EMPTY.defaultFluidState() : stacked.getFluidState(absolute(pos));
    }

    // tested through the band-local getBlockState/getFluidState
    @Override
    public boolean isStateAtPosition(BlockPos pos, Predicate<BlockState> predicate) {
        // Going through the overridden getter keeps the out-of-band void-air answer here too.
        return predicate.test(getBlockState(pos));
    }

    @Override
    public boolean isFluidAtPosition(BlockPos pos, Predicate<FluidState> predicate) {
        return predicate.test(getFluidState(pos));
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return outside(pos) ? null : stacked.getBlockEntity(absolute(pos));
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, @Block.UpdateFlags int flags, int recursionLeft) {
        // Short-circuits, so an out-of-band write returns false without reaching the stacked
        // region.
        return !outside(pos) && stacked.setBlock(absolute(pos), state, flags, recursionLeft);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return !outside(pos) && stacked.removeBlock(absolute(pos), movedByPiston);
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropResources, @Nullable Entity breaker, int updateLimit) {
        return !outside(pos) && stacked.destroyBlock(absolute(pos), dropResources, breaker, updateLimit);
    }

    @Override
    public boolean isWithinWriteZone(BlockPos pos) {
        return !outside(pos) && stacked.isWithinWriteZone(absolute(pos));
    }

    @Override
    public boolean ensureCanWrite(BlockPos pos) {
        return !outside(pos) && stacked.ensureCanWrite(absolute(pos));
    }

    @Override
    public BlockMatcher findBlocksIn(BlockPos from, BlockPos to) {
        // Both corners are shifted, with no band-range check.
        return stacked.findBlocksIn(absolute(from), absolute(to));
    }

    @Override
    public LevelTickAccess<Block> getBlockTicks() {
        return blockTicks;
    }

    @Override
    public LevelTickAccess<Fluid> getFluidTicks() {
        return fluidTicks;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return stacked.getCurrentDifficultyAt(absolute(pos)); // difficulty comes from the stacked region
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        // The entity itself is mutated before it is handed over. An entity added twice would be
        // shifted twice.
        entity.setPos(entity.getX(), entity.getY() + band.shift(), entity.getZ()); // decorators hand us local y
        return stacked.addFreshEntity(entity);
    }

    @Override
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> type, AABB box, Predicate<? super T> predicate) {
        // Only the query box is shifted; the entities returned keep their absolute positions.
        return stacked.getEntities(type, box.move(0, band.shift(), 0), predicate);
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        return stacked.getEntities(except, box.move(0, band.shift(), 0), predicate);
    }

    @Override
    public @Nullable Player getNearestPlayer(double x, double y, double z, double maxDistance, @Nullable Predicate<Entity> predicate) {
        // Only y is shifted; x, z and maxDistance pass through.
        return stacked.getNearestPlayer(x, y + band.shift(), z, maxDistance, predicate);
    }

    @Override
    public List<Player> players() {
        return stacked.players();
    }

    @Override
    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        stacked.playSound(except, absolute(pos), sound, source, volume, pitch);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        stacked.addParticle(particle, x, y + band.shift(), z, xd, yd, zd);
    }

    @Override
    public void levelEvent(@Nullable Entity source, int type, BlockPos pos, int data) {
        stacked.levelEvent(source, type, absolute(pos), data);
    }

    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
        stacked.gameEvent(event, pos.add(0, band.shift(), 0), context);
    }

    @Override
    public int getSkyDarken() {
        // The same null guard as dimensionType, since these getters may be reached while the
        // superclass constructor is still running.
        return stacked == null ? super.getSkyDarken() : stacked.getSkyDarken();
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return stacked == null ? super.getLightEngine() : stacked.getLightEngine();
    }

    @Override
    public WorldBorder getWorldBorder() {
        return stacked == null ? super.getWorldBorder() : stacked.getWorldBorder();
    }

    @Override
    public boolean isClientSide() {
        return stacked == null ? super.isClientSide() : stacked.isClientSide();
    }

    @Override
    public ServerLevel getLevel() {
        return stacked == null ? super.getLevel() : stacked.getLevel();
    }

    @Override
    public RegistryAccess registryAccess() {
        return stacked == null ? super.registryAccess() : stacked.registryAccess();
    }

    @Override
    public FeatureFlagSet enabledFeatures() {
        return stacked == null ? super.enabledFeatures() : stacked.enabledFeatures();
    }

    @Override
    public LevelData getLevelData() {
        return stacked == null ? super.getLevelData() : stacked.getLevelData();
    }

    @Override
    public @Nullable MinecraftServer getServer() {
        return stacked == null ? super.getServer() : stacked.getServer();
    }

    @Override
    public ChunkSource getChunkSource() {
        return stacked == null ? super.getChunkSource() : stacked.getChunkSource();
    }

    @Override
    public long getSeed() {
        return stacked == null ? super.getSeed() : stacked.getSeed();
    }

    @Override
    public RandomSource getRandom() {
        return stacked == null ? super.getRandom() : stacked.getRandom();
    }

    @Override
    public long nextSubTickCount() {
        // This draws from the stacked region's counter, so sub-tick order numbers stay in one
        // sequence across the stacked region and its band views.
        return stacked.nextSubTickCount();
    }
}
