package codx.customchunks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import codx.TestWorld;
import codx.probe.DimensionProbe;

import net.fabricmc.loader.api.FabricLoader;

import net.minecraft.advancements.predicates.LocationPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.portal.TeleportTransition;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Places in a band are the band's dimension: location predicates, new maps, the Nether portal's exit, listed mods. */
class BandJoinsTest {
    @TempDir
    static Path dir;
    static TestWorld world;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        // Nether above t:over, the End below, 48 blocks apart (40 rounded up); portals unscaled.
        world = TestWorld.start(dir, StacksTest.pack("\"gap\": 40, \"anchor\": \"t:over\", \"scale_portals\": false,"
            + " \"bands\": [\"minecraft:the_nether\", \"t:over\", \"minecraft:the_end\"]"));
        level = world.level(Level.OVERWORLD);
    }

    @AfterAll
    static void stop() {
        world.close();
    }

    @Test
    void locationPredicateSeesTheBandAtThePosition() {
        LocationPredicate inNether = LocationPredicate.Builder.inDimension(Level.NETHER).build();
        LocationPredicate inOverworld = LocationPredicate.Builder.inDimension(Level.OVERWORLD).build();
        assertTrue(inNether.matches(level, 8, 400.5, 8));
        assertFalse(inNether.matches(level, 8, 100, 8));
        // Between bands, the level's own dimension.
        assertFalse(inNether.matches(level, 8, 330, 8));
        assertTrue(inOverworld.matches(level, 8, 330, 8));
        // A level that is not a stack is its own dimension.
        assertTrue(inNether.matches(world.level(Level.NETHER), 8, 64, 8));
    }

    @Test
    void mapMadeInABandIsOfTheBandsDimension() {
        ItemStack inBand = world.call(() -> BandContext.within(level, 400, () -> MapItem.create(level, 8, 8, (byte) 0, true, false)));
        ItemStack outside = world.call(() -> MapItem.create(level, 8, 8, (byte) 0, true, false));
        assertEquals(Level.NETHER, MapItem.getSavedData(inBand, level).dimension);
        assertEquals(Level.OVERWORLD, MapItem.getSavedData(outside, level).dimension);
    }

    @Test
    void aListedModSeesTheStackWhileAnUnreadableConfigIsKept() throws IOException {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("customchunks.json");
        String broken = "{\"band_identity_mods\": \"customchunks\"}";
        Files.writeString(file, broken);
        // The probe belongs to this mod, named here with spaces and twice.
        System.setProperty("customchunks.identity.mods", "other, customchunks, customchunks");
        try {
            BandIdentity.init();
            assertEquals(broken, Files.readString(file));
            assertSame(level, DimensionProbe.level(world.server, Level.NETHER));
        } finally {
            System.clearProperty("customchunks.identity.mods");
            Files.delete(file);
            BandIdentity.init();
        }
        assertSame(world.level(Level.NETHER), DimensionProbe.level(world.server, Level.NETHER));
    }

    @Test
    void netherPortalExitIsFoundAndBuiltInTheDestinationBand() {
        Band nether = Stacks.of(level).orElseThrow().bandOf(Level.NETHER);
        TeleportTransition exit = world.call(() -> {
            // The entry portal itself is nearer the unscaled exit than anything in the Nether band.
            level.setBlockAndUpdate(new BlockPos(8, 300, 8), Blocks.NETHER_PORTAL.defaultBlockState());
            Pig pig = new Pig(EntityTypes.PIG, level);
            pig.snapTo(8.5, 300, 8.5, 0.0f, 0.0f);
            return ((NetherPortalBlock) Blocks.NETHER_PORTAL).getPortalDestination(level, pig, new BlockPos(8, 300, 8));
        });
        BlockPos portal = BlockPos.containing(exit.position());
        // Asked for at the band's top row, the whole portal and its frame stand in the band's rows.
        assertTrue(portal.getY() - 1 >= nether.minY() && portal.getY() + 3 < nether.maxYExclusive(), portal.toString());
        assertTrue(level.getBlockState(portal).is(Blocks.NETHER_PORTAL));
        assertTrue(level.getBlockState(portal.above(3)).is(Blocks.OBSIDIAN));
    }
}
