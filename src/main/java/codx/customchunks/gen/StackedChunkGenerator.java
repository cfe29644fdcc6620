/*
 * Builds the level from a vertical stack of bands, each running its own chunk generator. Every
 * generation stage hands a band a scratch chunk from BandChunks.scratch, then merges the result
 * back into the real chunk, converting between the band's local Y and the stack's absolute Y with
 * toAbsolute and toLocal. A Stack must be bound through bind before any stage runs, because
 * stack() throws until then, and the biome source reads the same stack through the supplier it
 * receives in the constructor. Structure searches record the band being searched in a thread-local
 * that searching() exposes. Terrain building keeps per-band heightmaps for a chunk, and
 * spawnOriginalMobs releases them for the center chunk.
 */
package codx.customchunks.gen;

import codx.customchunks.Band;
import codx.customchunks.Stack;
import codx.customchunks.StackDefinition;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.jspecify.annotations.Nullable;

/**
 * The server's one generator, spanning the whole stack; every stage is handed to each band's own generator.
 */
public final class StackedChunkGenerator extends ChunkGenerator {
    /**
     * The codec stores only the definition, so a decoded generator has no stack until bind is
     * called on it.
     */
    public static final MapCodec<StackedChunkGenerator> CODEC =
            StackDefinition.CODEC.xmap(StackedChunkGenerator::new, StackedChunkGenerator::definition);

    /** The band a structure search is currently inside; set by {@link #findNearestMapStructure}. */
    private static final ThreadLocal<@Nullable Band> SEARCHING = new ThreadLocal<>();
    private final StackDefinition definition;
    /**
     * Volatile, so a stack written by bind on one thread is visible to generation stages that
     * later call stack() on other threads.
     */
    @Nullable private volatile Stack stack;

    public StackedChunkGenerator(StackDefinition definition) {
        this(definition, new StackedBiomeSource());
    }

    /**
     * The biome source receives a method reference rather than a stack, so it can be built before
     * bind runs; if it reads before then, stack() throws.
     */
    private StackedChunkGenerator(StackDefinition definition, StackedBiomeSource biomes) {
        super(biomes);
        this.definition = definition;
        biomes.attach(this::stack);
    }

    public StackDefinition definition() {
        return definition;
    }

    /**
     * Attach the server's stack; the biome source reads it through {@link #stack()}.
     */
    public void bind(Stack stack) {
        this.stack = stack;
    }

    public Stack stack() {
        // Reading the field once into a local means the null check and the returned value always
        // refer to the same stack.
        Stack stack = this.stack;

        if (stack == null) {
            throw new IllegalStateException("The stacked generator was used before the server placed its bands");
        }

        return stack;
    }

    public void validate() {}

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /** Structure placement is driven per band in {@link #createStructures}. */
    @Override
    public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> structureSets, RandomState randomState, long seed) {
        // The stacked level supplies no structure sets of its own. Every placement comes from each
        // band's own state: in createStructures, and in a search through ServerChunkCacheMixin.
        return ChunkGeneratorStructureState.createForFlat(randomState, seed, getOrigin(randomState), biomeSource, Stream.empty());
    }

    /**
     * Each band places structures into its scratch chunk, using its own structure state and level
     * key. Every valid start is then shifted by the band's offset and copied into the real chunk.
     * Bands are visited in stack order, so when two bands both produce a valid start for the same
     * structure, the earlier band's start is kept.
     */
    @Override
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState state, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templates, ResourceKey<Level> level) {
        Stack stack = stack();

        for (Band band : stack.bands()) {
            ProtoChunk scratch = BandChunks.scratch(chunk, band, stack);
            band.generator().createStructures(registryAccess, band.structureState(), structureManager, scratch, templates, band.source());

            scratch.getAllStarts().forEach((structure, start) -> {
                // Never overwrite a valid start another band already placed.
                StructureStart taken = chunk.getStartForStructure(structure);

                // Invalid starts from a band are dropped, and an invalid start already in the
                // chunk may be replaced.
                if (start.isValid() && (taken == null || !taken.isValid())) {
                    chunk.setStartForStructure(structure, BandStructures.moved(start, band.shift()));
                }
            });
        }
    }

    @Nullable
    public static Band searching() {
        return SEARCHING.get();
    }

    /**
     * Searches the band at the given position, or every band when the position lies in none, and reports the
     * nearest find in stack coordinates.
     */
    @Override
    public @Nullable Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> wanted, BlockPos pos, int maxSearchRadius, boolean createReference) {
        Stack stack = stack();
        Band here = stack.bandAt(pos.getY());
        Pair<BlockPos, Holder<Structure>> best = null;
        double bestDistance = Double.MAX_VALUE;

        // When bandAt finds no band at pos.getY(), every band is searched in turn and the closest
        // find across all of them is kept.
        for (Band band : here != null ? List.of(here) : stack.bands()) {
            // Restoring the previous value instead of clearing it preserves an enclosing search's
            // band if searches nest on one thread, and the finally block restores it even when the
            // search throws.
            Band previous = SEARCHING.get();
            SEARCHING.set(band);

            try {
                Pair<BlockPos, Holder<Structure>> found = super.findNearestMapStructure(level, wanted, pos, maxSearchRadius, createReference);

                if (found != null) {
                    // The vanilla search ran inside the band at its own height; the answer must be reported in the
                    // coordinates the player can find.
                    BlockPos at = found.getFirst().atY(band.toAbsolute(found.getFirst().getY()));
                    // Squared distance is measured in stack coordinates. For example, if
                    // toAbsolute maps a find at local Y 64 to 384, Y 384 is what gets compared
                    // against pos.
                    double distance = at.distSqr(pos);

                    // The comparison is strict, so at equal distance the band searched first keeps
                    // its find.
                    if (distance < bestDistance) {
                        best = Pair.of(at, found.getSecond());
                        bestDistance = distance;
                    }
                }
            } finally {
                SEARCHING.set(previous);
            }
        }

        return best;
    }

    @Override
    public CompletableFuture<ChunkAccess> createBiomes(RandomState randomState, Blender blender, StructureManager structureManager, ChunkAccess chunk) {
        // Each band fills biomes in its scratch view, using its own random state and an empty
        // blender. The returned future completes with the original chunk only after every band's
        // future completes, and it fails if any of them fails.
        Stack stack = stack();
        List<CompletableFuture<?>> filled = new ArrayList<>();

        for (Band band : stack.bands()) {
            filled.add(band.generator().createBiomes(band.randomState(), Blender.empty(), structureManager, BandChunks.scratch(chunk, band, stack)));
        }

        return CompletableFuture.allOf(filled.toArray(CompletableFuture[]::new)).thenApply(done -> chunk);
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState, StructureManager structureManager, BiomeManager biomeManager, @Nullable WorldGenRegion region, Set<Holder<Biome>> possibleBiomes) {
        Stack stack = stack();
        List<CompletableFuture<?>> filled = new ArrayList<>();

        // Called once per chunk ahead of the band loop. Each band's completion then calls keep on
        // this chunk, and spawnOriginalMobs later releases it.
        BandHeightmaps.prepare(chunk);

        for (Band band : stack.bands()) {
            ProtoChunk scratch = BandChunks.scratch(chunk, band, stack);
            // With a region, structure lookups go through the band's own view of it.
            StructureManager structures = region == null ? structureManager : region.getLevel().structureManager().forWorldGenRegion(new BandRegion(region, band, stack));

            // The band's generator receives null as its region, so it reaches the region only
            // through the BandRegion-backed structure and biome lookups built here.
            filled.add(band.generator()
                    .buildTerrain(scratch, Blender.empty(), band.randomState(), structures, bandBiomes(biomeManager, region, band), null, possibleBiomes)
                    .thenAccept(done -> {
                        // These callbacks run on whichever thread completes the band's future, so
                        // different bands can carry back into the same chunk from different
                        // threads.
                        BandChunks.carryBack(scratch, chunk, band);
                        BandHeightmaps.keep(chunk, band, scratch);
                    }));
        }

        // The per-band futures are joined exactly as in createBiomes, and the result is always the
        // original chunk.
        return CompletableFuture.allOf(filled.toArray(CompletableFuture[]::new)).thenApply(done -> chunk);
    }

    /** With a region, a band's generator reads biomes through the band's own view of it. */
    private static BiomeManager bandBiomes(BiomeManager stacked, @Nullable WorldGenRegion region, Band band) {
        return region == null ? stacked : BandRegion.bandBiomes(stacked, region, band);
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        // The cast fails with ClassCastException for any WorldGenLevel that is not a
        // WorldGenRegion.
        WorldGenRegion region = (WorldGenRegion) level;

        // Each band decorates, in stack order, through its own BandRegion view of the region and
        // of the chunk.
        for (Band band : stack().bands()) {
            BandRegion view = new BandRegion(region, band, stack());
            band.generator().applyBiomeDecoration(view, view.view(chunk), region.getLevel().structureManager().forWorldGenRegion(view));
        }
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        for (Band band : stack().bands()) {
            band.generator().spawnOriginalMobs(new BandRegion(region, band, stack()));
        }

        // Every band is done with the center chunk; drop its kept heightmaps.
        ChunkAccess center = region.getChunk(region.getCenter().x(), region.getCenter().z());
        // This runs only after every band's spawnOriginalMobs has returned for this region.
        BandHeightmaps.release(center);
    }

    @Override
    public int getGenDepth() {
        return stack().height();
    }

    @Override
    public int getMinY() {
        return stack().minY();
    }

    /** The top band's sea level, in stack coordinates. */
    @Override
    public int getSeaLevel() {
        Band top = stack().top();
        // The generator reports its sea level in band-local Y, so it is converted before being
        // returned.
        return top.toAbsolute(top.generator().getSeaLevel());
    }

    @Override
    public int getSpawnHeight(LevelHeightAccessor heightAccessor) {
        Band spawn = stack().spawn();
        // The spawn band's generator is asked with the band's own height accessor, and its answer
        // is shifted into stack coordinates.
        return spawn.toAbsolute(spawn.generator().getSpawnHeight(spawn.localHeight()));
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        Stack stack = stack();

        // The first band whose ground stands above its own floor answers; otherwise the stack's floor does.
        for (Band band : stack.bands()) {
            // Each band's generator is queried with the band's own height accessor and random
            // state, so the height comes back in local Y.
            int height = band.generator().getBaseHeight(x, z, type, band.localHeight(), band.randomState());

            // A height equal to the band's floor counts as no ground. For example, with localMinY
            // -64, a reported -64 moves on to the next band.
            if (height > band.localMinY()) {
                return band.toAbsolute(height);
            }
        }

        return stack.minY();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState) {
        Stack stack = stack();
        // Indexed by absolute Y minus stack.minY, and every entry starts as air, so heights that
        // no band covers stay air.
        BlockState[] column = new BlockState[stack.height()];
        Arrays.fill(column, Blocks.AIR.defaultBlockState());

        for (Band band : stack.bands()) {
            NoiseColumn own = band.generator().getBaseColumn(x, z, band.localHeight(), band.randomState());

            for (int y = band.localMinY(); y < band.localMinY() + band.height(); y++) {
                // For example, with stack minY -64, a band block landing at absolute Y 0 goes to
                // index 64. Where bands overlap, later bands overwrite earlier ones.
                column[band.toAbsolute(y) - stack.minY()] = own.getBlock(y);
            }
        }

        return new NoiseColumn(stack.minY(), column);
    }

    @Override
    public void addDebugScreenInfo(List<String> result, RandomState randomState, BlockPos feetPos, SamplerContext samplerContext) {
        // bandAt returns null for a Y outside every band, and the debug line then says so.
        Band band = stack().bandAt(feetPos.getY());

        if (band == null) {
            result.add("Band: none");
            return;
        }

        result.add("Band: " + band.source().identifier() + " local Y " + band.toLocal(feetPos.getY()));
        // The band's generator receives the feet position at its own local Y, so its sampler
        // output matches the band's coordinates.
        band.generator().addDebugScreenInfo(result, band.randomState(), feetPos.atY(band.toLocal(feetPos.getY())), samplerContext);
    }

}
