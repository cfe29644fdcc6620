/*
 * Checks that a stacked overworld carries structure generation over from each band's own
 * dimension. Its generator stacks two dimensions built from the same overworld settings above the
 * Nether as vertical bands. Each test finds a structure start by scanning chunks in a band's
 * standalone level. It then compares that start with what the stacked level holds at the same
 * chunk, offset by the band's shift. The static world, level and stack are set once before all
 * tests and shared, and work in the levels runs through world.call. Further tests check per-band
 * BandChunk views of one stacked chunk, and structure location across bands, including a tie
 * between two equally distant finds.
 */
package codx.customchunks.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import codx.TestWorld;
import codx.customchunks.Band;
import codx.customchunks.Stack;
import codx.customchunks.Stacks;
import codx.mixin.PoolElementStructurePieceAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StackedStructuresTest {
    /**
     * Keys of the two dimensions generated from identical overworld settings; t:over is the anchor
     * band and t:twin the band placed above it.
     */
    static final ResourceKey<Level> OVER = ResourceKey.create(Registries.DIMENSION, Identifier.parse("t:over"));
    static final ResourceKey<Level> TWIN = ResourceKey.create(Registries.DIMENSION, Identifier.parse("t:twin"));
    static TestWorld world;
    /**
     * The stacked overworld level, whose generator is the stacked one configured in start.
     */
    static ServerLevel level;
    /**
     * Band layout of level; bandOf gives each band's shift between its own Y and the stacked Y.
     */
    static Stack stack;

    // Two copies of the overworld: t:twin on top (shift 528), t:over as the anchor, the Nether
    // below; 144 blocks between bands, so the point halfway between a village's height in each
    // overworld band (Y 327) lies in the gap.
    @BeforeAll
    static void start(@TempDir Path dir) {
        // Writes the datapack files: a dimension type of height 384 from Y -64 for the stacked
        // level, two dimensions with overworld settings, and an overworld using the stacked
        // generator. With height 384 and gap 144, bands are 528 apart, which is t:twin's shift
        // over the anchor.
        world = TestWorld.start(dir, "t/dimension_type/stacked.json", "{\"min_y\": -64, \"height\": 384}",
            "t/dimension/over.json", TestWorld.OVER, "t/dimension/twin.json", TestWorld.OVER,
            "minecraft/dimension/overworld.json", "{\"type\": \"t:stacked\", \"generator\": {\"type\": \"customchunks:stacked\","
                + " \"bands\": [\"t:twin\", \"t:over\", \"minecraft:the_nether\"], \"anchor\": \"t:over\", \"gap\": 144}}");
        level = world.level(Level.OVERWORLD);
        // Fails setup if the overworld level has no stack.
        stack = Stacks.of(level).orElseThrow();
    }

    @AfterAll
    static void stop() {
        world.close();
    }

    static Structure structure(String name) {
        // Looks up a vanilla structure by path in the minecraft namespace; throws if the registry
        // lacks it.
        return level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Identifier.withDefaultNamespace(name));
    }

    static StructureStart start(ServerLevel in, ChunkPos pos, Structure structure) {
        // Loads or generates the chunk at least to structure starts, so its starts are decided;
        // the result is null where the chunk holds no start of that structure.
        return in.getChunk(pos.x(), pos.z(), ChunkStatus.STRUCTURE_STARTS, true).getStartForStructure(structure);
    }

    /** The first chunk near (0, 0) whose own level holds a start of the structure. */
    static ChunkPos startIn(ServerLevel own, Structure structure) {
        // Scans rows of 32 chunks, x 0 to 31 and then the next z, so index 33 is chunk (1, 1); it
        // returns only once a valid start is found.
        for (int i = 0; ; i++) {
            ChunkPos pos = new ChunkPos(i % 32, i / 32);
            StructureStart start = start(own, pos, structure);
            if (start != null && start.isValid()) return pos;
        }
    }

    @Test
    void bandsStartAndBuildTheStructuresOfTheirOwnDimensions() {
        world.call(() -> {
            // t:twin checks the band above the anchor and the Nether the band below it, each with
            // a structure of its own dimension.
            for (ResourceKey<Level> key : List.of(TWIN, Level.NETHER)) {
                Band band = stack.bandOf(key);
                ServerLevel own = world.level(key);
                Structure structure = structure(key == TWIN ? "village_plains" : "fortress");
                ChunkPos pos = startIn(own, structure);
                BoundingBox mine = start(own, pos, structure).getBoundingBox();
                // Same chunk coordinates in the stacked level: the box must match in X and Z and
                // be raised by the band's shift in Y.
                BoundingBox stacked = start(level, pos, structure).getBoundingBox();
                assertEquals(List.of(mine.minX(), mine.minY() + band.shift(), mine.maxZ(), mine.maxY() + band.shift()),
                    List.of(stacked.minX(), stacked.minY(), stacked.maxZ(), stacked.maxY()), key.toString());
                // The first piece's floor, in the start's own chunk, is of the structure's block in both.
                BoundingBox first = start(own, pos, structure).getPieces().getFirst().getBoundingBox();
                // Centre of the first piece at its bottom layer, read in the band's own level and
                // at the shifted height in the stacked level.
                BlockPos wall = first.getCenter().atY(first.minY());
                assertEquals(structure.block(), own.getBlockState(wall));
                assertEquals(structure.block(), level.getBlockState(wall.above(band.shift())));
            }
            return null;
        });
    }

    @Test
    void theTopBandsStartIsKeptShiftedAndEachBandSeesOnlyItsOwn() {
        world.call(() -> {
            Structure village = structure("village_plains");
            ChunkPos pos = startIn(world.level(OVER), village);
            StructureStart own = start(world.level(OVER), pos, village);
            // References status is requested so the chunk also holds structure references, which
            // the views below compare.
            ChunkAccess chunk = level.getChunk(pos.x(), pos.z(), ChunkStatus.STRUCTURE_REFERENCES, true);
            Band twin = stack.bandOf(TWIN);
            // Both overworld bands place this village; the top band's is kept, moved with its junctions.
            assertEquals(own.getBoundingBox().minY() + twin.shift(), chunk.getStartForStructure(village).getBoundingBox().minY());
            // Both the box and the first junction's ground Y are moved by t:twin's shift of 528.
            assertEquals(junctionY(own) + twin.shift(), junctionY(chunk.getStartForStructure(village)));
            // A BandChunk for t:twin reports the start back in band-local Y, matching the start
            // found in t:over's own level.
            assertEquals(own.getBoundingBox().minY(), new BandChunk(chunk, twin, stack, level).getStartForStructure(village).getBoundingBox().minY());
            assertEquals(junctionY(own), junctionY(new BandChunk(chunk, twin, stack, level).getStartForStructure(village)));
            // The anchor band's view hides the start the top band kept, yet shares the chunk's
            // references, which are not empty.
            BandChunk over = new BandChunk(chunk, stack.bandOf(OVER), stack, level);
            assertNull(over.getStartForStructure(village));
            assertFalse(over.getAllStarts().containsKey(village));
            assertEquals(chunk.getReferencesForStructure(village), over.getReferencesForStructure(village));
            assertFalse(over.getReferencesForStructure(village).isEmpty());
            return null;
        });
    }

    static int junctionY(StructureStart start) {
        // Reads the source ground Y of the first junction on the first piece through the mixin
        // accessor, so junction heights are compared along with boxes.
        return ((PoolElementStructurePieceAccess) start.getPieces().getFirst()).customchunks$junctions().getFirst().getSourceGroundY();
    }

    @Test
    void locateSearchesTheBandAtThePositionOrElseTheNearestBand() {
        world.call(() -> {
            Band nether = stack.bandOf(Level.NETHER);
            ServerLevel own = world.level(Level.NETHER);
            HolderSet<Structure> fortress = HolderSet.direct(level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .get(ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace("fortress"))).orElseThrow());
            // Searches 100 chunks around Y 64 in the Nether's own level without skipping known
            // structures; getFirst is the found position.
            BlockPos mine = own.getChunkSource().getGenerator().findNearestMapStructure(own, fortress, new BlockPos(0, 64, 0), 100, false).getFirst();
            // The same search from the stacked level at the Nether band's absolute Y 64 must find
            // that position raised by the Nether's shift.
            BlockPos found = level.getChunkSource().getGenerator().findNearestMapStructure(level, fortress, new BlockPos(0, nether.toAbsolute(64), 0), 100, false).getFirst();
            assertEquals(mine.above(nether.shift()), found);
            // From the gap between the overworld bands: a tie keeps the top band's find, one block lower t:over's is nearer.
            int tie = 63 + stack.bandOf(TWIN).shift() / 2;
            HolderSet<Structure> village = HolderSet.direct(level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .get(ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace("village_plains"))).orElseThrow());
            // tie is 63 + 528 / 2 = 327, which is 264 blocks from both finds, at Y 63 and Y 591,
            // so the equal distance resolves to the top band's find at 591.
            assertEquals(63 + stack.bandOf(TWIN).shift(), level.getChunkSource().getGenerator().findNearestMapStructure(level, village, new BlockPos(0, tie, 0), 100, false).getFirst().getY());
            // From Y 326 the t:over find at 63 is 263 away against 265 for t:twin's, so it wins.
            assertEquals(63, level.getChunkSource().getGenerator().findNearestMapStructure(level, village, new BlockPos(0, tie - 1, 0), 100, false).getFirst().getY());
            return null;
        });
    }
}
