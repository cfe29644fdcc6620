/*
 * Checks a stacked overworld built from the End, t:over and the Nether with a 16-block gap,
 * comparing what it generates with each dimension's own level. Tests read blocks and biomes
 * through band shifts, query the StackedChunkGenerator for heights, columns and debug lines across
 * the whole stack, and pick biome bands by height. The last two tests drive band wrappers
 * directly: a BandRegion over a WorldGenRegion, and BandChunk, BandChunks and BandHeightmaps over
 * a fresh ProtoChunk. There, heights must be prepared and kept before they freeze, and released
 * afterwards. The world, level and stack are static and shared by all tests.
 */
package codx.customchunks.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import codx.TestWorld;
import codx.customchunks.Band;
import codx.customchunks.Stack;
import codx.customchunks.Stacks;

import it.unimi.dsi.fastutil.shorts.ShortList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.TheEndGatewayBlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.ticks.ProtoChunkTicks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StackedTerrainTest {
    static final ResourceKey<Level> OVER = ResourceKey.create(Registries.DIMENSION, Identifier.parse("t:over"));
    static TestWorld world;
    static ServerLevel level;
    static Stack stack;

    // The End on top (shift 336), t:over as the anchor (shift 0), the Nether below (shift -336).
    @BeforeAll
    static void start(@TempDir Path dir) {
        // The stacked type spans Y -64 to 319. With gap 16 the End band, its own Y 0 to 255,
        // begins at 336, and the Nether band ends at -80, so its Y 0 sits at -336.
        world = TestWorld.start(dir, "t/dimension_type/stacked.json", "{\"min_y\": -64, \"height\": 384}",
            "t/dimension/over.json", TestWorld.OVER,
            "minecraft/dimension/overworld.json", "{\"type\": \"t:stacked\", \"generator\": {\"type\": \"customchunks:stacked\","
                + " \"bands\": [\"minecraft:the_end\", \"t:over\", \"minecraft:the_nether\"], \"anchor\": \"t:over\", \"gap\": 16}}");
        level = world.level(Level.OVERWORLD);
        stack = Stacks.of(level).orElseThrow();
    }

    @AfterAll
    static void stop() {
        world.close();
    }

    /**
     * Gives the band's standalone level, from which its blocks and biomes are read for comparison.
     */
    static ServerLevel own(Band band) {
        return world.level(band.source().equals(OVER) ? OVER : band.source());
    }

    @Test
    void everyBandHoldsItsOwnDimensionAtItsShift() {
        world.call(() -> {
            // Chunk (3, -2) checks a column away from the origin as well as chunk (0, 0).
            for (ChunkPos pos : List.of(new ChunkPos(0, 0), new ChunkPos(3, -2))) {
                ChunkAccess stacked = level.getChunk(pos.x(), pos.z());
                for (Band band : stack.bands()) {
                    ChunkAccess home = own(band).getChunk(pos.x(), pos.z());
                    int differences = 0;
                    // Walks every local Y of the band and each of the chunk's 256 columns, with x
                    // = i & 15 and z = i >> 4, counting block states that differ.
                    for (int y = band.localMinY(); y < band.localMinY() + band.height(); y++) {
                        for (int i = 0; i < 256; i++) {
                            BlockPos local = new BlockPos(pos.getMinBlockX() + (i & 15), y, pos.getMinBlockZ() + (i >> 4));
                            // Compares by identity; each block state is one shared instance.
                            if (home.getBlockState(local) != stacked.getBlockState(local.above(band.shift()))) differences++;
                        }
                    }
                    assertEquals(0, differences, band.source() + " at " + pos);
                    // Noise biomes use quart coordinates, so block Y 64 is quart 16, and a shift
                    // of 336 adds 84 quarts.
                    assertSame(home.getNoiseBiome(0, 16, 0), stacked.getNoiseBiome(0, 16 + band.shift() / 4, 0));
                }
                // Between bands there is nothing.
                assertSame(Blocks.AIR, stacked.getBlockState(new BlockPos(pos.getMinBlockX(), 325, pos.getMinBlockZ())).getBlock());
            }
            // The End's island is really there, in its band.
            assertNotEquals(Blocks.AIR, level.getChunk(0, 0).getBlockState(new BlockPos(0, 336 + 55, 0)).getBlock());
            return null;
        });
    }

    @Test
    void theGeneratorAnswersForTheWholeStack() {
        // Cast to reach the stacked generator's own methods.
        StackedChunkGenerator generator = (StackedChunkGenerator) level.getChunkSource().getGenerator();
        Band end = stack.bandOf(Level.END), over = stack.bandOf(OVER);
        Heightmap.Types type = Heightmap.Types.WORLD_SURFACE_WG;
        // The first band with ground answers: the End over its island, the Overworld beyond it.
        assertEquals(end.toAbsolute(end.generator().getBaseHeight(0, 0, type, end.localHeight(), end.randomState())),
            generator.getBaseHeight(0, 0, type, level, null));
        // At x 5000 the test expects the anchor band's height, converted with toAbsolute, which
        // changes nothing for its shift of 0.
        assertEquals(over.toAbsolute(over.generator().getBaseHeight(5000, 0, type, over.localHeight(), over.randomState())),
            generator.getBaseHeight(5000, 0, type, level, null));

        var column = generator.getBaseColumn(0, 0, level, null);
        var endColumn = end.generator().getBaseColumn(0, 0, end.localHeight(), end.randomState());
        // The End column's Y 0 to 255 must appear at 336 to 591 of the stacked column.
        for (int y = 0; y < 256; y++) assertSame(endColumn.getBlock(y), column.getBlock(y + 336));
        // 325 lies in the gap between 319 and 336.
        assertSame(Blocks.AIR, column.getBlock(325).getBlock());

        // Spawn height follows the anchor band, while sea level follows the End band raised by its
        // shift.
        assertEquals(over.generator().getSpawnHeight(over.localHeight()), generator.getSpawnHeight(level));
        assertEquals(end.generator().getSeaLevel() + 336, generator.getSeaLevel());
        // Min Y is the Nether band's bottom at -336; depth 928 runs from there to the End band's
        // top at 592.
        assertEquals(-336, generator.getMinY());
        assertEquals(928, generator.getGenDepth());

        List<String> lines = new ArrayList<>();
        // Y 400 is End local Y 64 (400 - 336).
        generator.addDebugScreenInfo(lines, null, new BlockPos(0, 400, 0), null);
        assertEquals("Band: minecraft:the_end local Y 64", lines.getFirst());
        lines.clear();
        // Y 325 lies in no band.
        generator.addDebugScreenInfo(lines, null, new BlockPos(0, 325, 0), null);
        assertEquals(List.of("Band: none"), lines);
    }

    @Test
    void biomesComeFromTheBandAtOrNearestAHeight() {
        // Inside a band, that band answers; in the gap from 320 to 335 the nearer band edge wins.
        assertSame(stack.bandOf(Level.END), StackedBiomeSource.nearest(stack, 400));
        // 322 is 3 above t:over's top at 319 and 14 below 336.
        assertSame(stack.bandOf(OVER), StackedBiomeSource.nearest(stack, 322));
        // 333 is 3 below the End's bottom and 14 above 319.
        assertSame(stack.bandOf(Level.END), StackedBiomeSource.nearest(stack, 333));
        // Outside the stack, the lowest or the highest band answers.
        assertSame(stack.bandOf(Level.NETHER), StackedBiomeSource.nearest(stack, -1000));
        assertSame(stack.bandOf(Level.END), StackedBiomeSource.nearest(stack, 1500));
    }

    @Test
    void aBandRegionSeesOnlyItsOwnBand() {
        world.call(() -> {
            // Radius 1 around chunk (0, 0) gives 3 by 3 holders over chunks the stacked level
            // loads.
            StaticCache2D<GenerationChunkHolder> holders = StaticCache2D.create(0, 0, 1,
                (x, z) -> new GenerationChunkHolder(new ChunkPos(x, z), level.getChunk(x, z)));
            // A region at the features step centred on chunk (0, 0), wrapped so the Nether band
            // sees it in its own Y.
            WorldGenRegion region = new WorldGenRegion(level, holders, new ChunkStep(ChunkStatus.FEATURES), level.getChunk(0, 0));
            BandRegion nether = new BandRegion(region, stack.bandOf(Level.NETHER), stack);

            // Inside: band-local y reads and writes the stacked level at y + shift.
            assertSame(level.getBlockState(new BlockPos(1, -336 + 5, 1)), nether.getBlockState(new BlockPos(1, 5, 1)));
            // Flags 3 and recursion limit 512; the write lands at 100 - 336 = -236 in the stacked
            // level.
            assertTrue(nether.setBlock(new BlockPos(1, 100, 1), Blocks.OBSIDIAN.defaultBlockState(), 3, 512));
            assertSame(Blocks.OBSIDIAN, level.getBlockState(new BlockPos(1, 100 - 336, 1)).getBlock());

            // Outside: void air, no fluid, and writes refused without touching the Overworld band above.
            BlockPos above = new BlockPos(1, 300, 1);
            // Local Y 300 is past the Nether band's 256 blocks, so reads give void air.
            assertSame(Blocks.VOID_AIR, nether.getBlockState(above).getBlock());
            assertTrue(nether.getFluidState(above).isEmpty());
            // Local Y 300 maps to -36, inside the t:over band, whose block must stay unchanged.
            var before = level.getBlockState(above.above(-336));
            assertFalse(nether.setBlock(above, Blocks.OBSIDIAN.defaultBlockState(), 3, 512));
            assertSame(before, level.getBlockState(above.above(-336)));
            return null;
        });
    }

    @Test
    void bandChunksShiftWhatTheyHoldAndFreezeTheirHeights() {
        world.call(() -> {
            Band end = stack.bandOf(Level.END);
            // A fresh proto chunk at (40, 40), covering blocks 640 to 655, sized for the whole
            // stack through the stack's container factory.
            ProtoChunk stacked = new ProtoChunk(new ChunkPos(40, 40), UpgradeData.EMPTY, null, new ProtoChunkTicks<>(),
                new ProtoChunkTicks<>(), level, stack.containerFactory(), null);
            BandChunk chunk = new BandChunk(stacked, end, stack, level);

            CompoundTag tag = new CompoundTag();
            tag.putString("id", "minecraft:end_gateway");
            tag.putInt("x", 640);
            tag.putInt("y", 70);
            tag.putInt("z", 640);
            // Block entity NBT given in band-local Y is stored at Y + 336, while the caller's tag
            // stays at 70.
            chunk.setBlockEntityNbt(tag);
            assertEquals(70 + 336, stacked.getBlockEntityNbt(new BlockPos(640, 70 + 336, 640)).getIntOr("y", 0));
            assertEquals(70, tag.getIntOr("y", 0));
            // One that generation made, bound to no level, lands at its shifted place too.
            chunk.setBlockEntity(new TheEndGatewayBlockEntity(new BlockPos(641, 80, 640), Blocks.END_GATEWAY.defaultBlockState()));
            // Reading back through the band view at local Y 80 finds the entry stored at 416.
            assertEquals(80 + 336, chunk.getBlockEntityNbt(new BlockPos(641, 80, 640)).getIntOr("y", 0));

            Pig pig = EntityTypes.PIG.create(level, EntitySpawnReason.COMMAND);
            pig.setPos(640, 60, 640);
            chunk.addEntity(pig);
            // Adding the pig moves the entity itself to Y 396.
            assertEquals(60 + 336, pig.getY());

            // Post-processing marks made on a band's scratch chunk land in the stacked chunk's sections.
            ProtoChunk scratch = BandChunks.scratch(stacked, end, stack);
            // A mark at local Y 20 on the scratch chunk; carryBack moves it to the stacked section
            // holding Y 356.
            scratch.markPosForPostProcessing(new BlockPos(640, 20, 640));
            BandChunks.carryBack(scratch, stacked, end);
            ShortList marks = stacked.getPostProcessing()[stacked.getSectionIndex(20 + 336)];
            assertTrue(marks != null && marks.size() == 1);

            // Terrain heights are frozen per band while terrain runs, and dropped when the chunk is done.
            chunk.setBlockState(new BlockPos(640, 50, 640), Blocks.END_STONE.defaultBlockState(), 0);
            // prepare and then keep record the End band's heights while the block at local 50 is
            // its top, so the WG height reads 51.
            BandHeightmaps.prepare(stacked);
            BandHeightmaps.keep(stacked, end, scratch);
            // Placed after the freeze: live WORLD_SURFACE sees it as 91, but frozen
            // WORLD_SURFACE_WG still reads 51.
            chunk.setBlockState(new BlockPos(640, 90, 640), Blocks.END_STONE.defaultBlockState(), 0);
            assertEquals(51, BandChunks.height(stacked, end, Heightmap.Types.WORLD_SURFACE_WG, 640, 640));
            assertEquals(91, BandChunks.height(stacked, end, Heightmap.Types.WORLD_SURFACE, 640, 640));
            // Release drops the frozen heights, so frozen returns null and the WG height falls
            // back to the live 91.
            BandHeightmaps.release(stacked);
            assertNull(BandHeightmaps.frozen(stacked, end, Heightmap.Types.WORLD_SURFACE_WG, 640, 640));
            assertEquals(91, BandChunks.height(stacked, end, Heightmap.Types.WORLD_SURFACE_WG, 640, 640));
            return null;
        });
    }
}
