/*
 * Drives one player through a stacked dimension and checks what follows from band changes:
 * advancement triggers and band events in order, Nether and End portals, map use, the dragon fight
 * and mob spawning. All tests share one server and one player, both set up once. Each test moves
 * the player on the server thread with moveTo and ends by returning it to the overworld band at y
 * 70.
 */
package codx.customchunks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import codx.TestWorld;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A player in t:stack: the End at Y 336 to 591, the Overworld at -64 to 319, the Nether at -336 to -81. */
class PlayerBandsTest {
    @TempDir
    static Path dir;
    static TestWorld world;
    static ServerLevel level;
    static ServerPlayer player;

    @BeforeAll
    static void start() {
        // The same generator text serves t:stack and t:other, so the player can move between two
        // separate stacks with the same layout.
        String stack = """
            {"type": "t:%s", "generator": {"type": "customchunks:stacked", "gap": 16, "anchor": "minecraft:overworld",
             "bands": ["minecraft:the_end", "minecraft:overworld", "minecraft:the_nether"]}}""";
        // A stacked dimension needs a dimension type of its own, so one type body is written under
        // two names.
        String type = "{\"min_y\": -64, \"height\": 384}";
        world = TestWorld.start(dir, "t/dimension_type/stack.json", type, "t/dimension_type/other.json", type,
            "t/dimension/stack.json", stack.formatted("stack"), "t/dimension/other.json", stack.formatted("other"));
        level = world.level(key("t:stack"));
        player = world.call(() -> {
            // The player is created in t:stack, placed in the overworld band at y 70, and joined
            // through the player list on the server thread.
            ServerPlayer joined = new ServerPlayer(world.server, level);
            joined.setPos(0.5, 70, 0.5);
            world.server.getPlayerList().placeNewPlayer(joined);
            return joined;
        });
        // The listener prints to System.err so that bandChangesFireTheTriggersInOrder can capture
        // its lines next to the trigger lines.
        BandEvents.PLAYER_CHANGED_BAND.register((p, l, from, to) -> System.err.println("band event " + from.identifier() + " " + to.identifier()));
    }

    @AfterAll
    static void stop() {
        world.close();
    }

    /**
     * Builds a dimension key from text such as t:stack.
     */
    static ResourceKey<Level> key(String id) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.parse(id));
    }

    static void moveTo(ServerLevel to, double x, double y) {
        // Rotation is relative with a zero change, so only the position moves; z stays at 0.5 on
        // every move.
        player.teleport(new TeleportTransition(to, new Vec3(x, y, 0.5), Vec3.ZERO, 0, 0, Relative.ROTATION, TeleportTransition.DO_NOTHING));
    }

    @Test
    void bandChangesFireTheTriggersInOrder() {
        // System.err is swapped for a buffer and restored in finally, so the captured text holds
        // only lines printed during the steps.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            // Each step: level (0 t:stack, 1 the plain overworld, 2 t:other), x, y; the End step is out of the fight's range.
            double[][] steps = {{0, 0.5, 70}, {0, 0.5, -200}, {0, 0.5, -72}, {0, 80.5, 70}, {0, 0.5, -200}, {0, 300.5, 400}, {0, 0.5, 70},
                {2, 0.5, -200}, {1, 0.5, 70}, {0, 0.5, -200}, {0, 0.5, 70}};
            // Each step runs on the server thread and then fires the end-of-tick event by hand, so
            // that event's listeners see each position before the next move.
            for (double[] step : steps) world.call(() -> {
                moveTo(step[0] == 0 ? level : world.level(step[0] == 1 ? Level.OVERWORLD : key("t:other")), step[1], step[2]);
                ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(world.server);
                return null;
            });
        } finally {
            System.setErr(err);
        }
        // No trigger on the first sighting, between bands (-72), into another stack or the plain overworld, nor
        // on coming back from it; nether_travel only straight back from the Nether band; listeners after the triggers.
        String seen = String.join("\n", out.toString().lines().filter(line -> line.contains("advancement trigger ") || line.startsWith("band event"))
            .map(line -> line.replaceAll(".*advancement trigger |minecraft:|" + player.getUUID() + " ", "")).toList());
        // 70 to -200 crosses from the overworld band to the Nether band. -72 lies in the gap from
        // -80 to -65 and fires nothing. The move to x 80.5 at y 70 returns to the overworld, and
        // nether_travel counts 80 blocks from the last Nether-band point at -200, using only x and
        // z; counting y as well would give far more. The last pair comes from leaving the Nether
        // band after re-entering the stack from t:other and the plain overworld, and it has no
        // nether_travel.
        assertEquals("""
            changed_dimension: from overworld to the_nether
            band event overworld the_nether
            changed_dimension: from the_nether to overworld
            nether_travel: from (0.5, -200.0, 0.5) to (80.5, 70.0, 0.5), 80.0 blocks
            band event the_nether overworld
            changed_dimension: from overworld to the_nether
            band event overworld the_nether
            changed_dimension: from the_nether to the_end
            band event the_nether the_end
            changed_dimension: from the_end to overworld
            band event the_end overworld
            changed_dimension: from the_nether to overworld
            band event the_nether overworld""", seen);
    }

    /**
     * Builds a 4-wide, 5-tall frame in the x-y plane at z 0. Index i walks column i % 4 and row i
     * / 4; edges are obsidian and the 2 by 3 inside is cleared to air, so i 5 (column 1, row 1) is
     * air. Flint and steel is then used on the top face of the bottom obsidian at x + 1 to light
     * the inside.
     */
    static void frame(int x, int y) {
        for (int i = 0; i < 20; i++) {
            boolean edge = i % 4 == 0 || i % 4 == 3 || i < 4 || i > 15;
            level.setBlockAndUpdate(new BlockPos(x + i % 4, y + i / 4, 0), (edge ? Blocks.OBSIDIAN : Blocks.AIR).defaultBlockState());
        }
        player.gameMode.useItemOn(player, level, new ItemStack("minecraft:flint_and_steel", 1, -1), InteractionHand.MAIN_HAND,
            new BlockHitResult(Vec3.ZERO, Direction.UP, new BlockPos(x + 1, y, 0)));
    }

    @Test
    void portalsLightAndCarryThePlayer() {
        world.call(() -> {
            // Lit in the Overworld band; the player waits 80 ticks in it, then stands in a portal in the Nether band.
            frame(200, 100);
            // 201.5, 101 is the lower inner block of the frame, whose inside spans x 201 to 202
            // and y 101 to 103.
            moveTo(level, 201.5, 101);
            for (int i = 0; i < 80; i++) player.doTick();
            assertEquals(101, player.getBlockY());
            // The 81st tick carries the player, and the block it arrives in must be a portal in
            // the Nether band.
            player.doTick();
            BlockPos arrived = player.blockPosition();
            assertEquals(Level.NETHER, Stacks.bandAt(level, arrived.getY()).source());
            assertTrue(level.getBlockState(arrived).is(Blocks.NETHER_PORTAL));
            // Not back again before stepping out.
            for (int i = 0; i < 100; i++) player.doTick();
            assertEquals(arrived, player.blockPosition());
            // A frame in the End band does not light; an End portal leads to the End band at once.
            moveTo(level, 0.5, 70);
            player.doTick();
            frame(200, 450);
            // 201, 452 is the middle inner block of the frame built at y 450, where a lit portal
            // would stand.
            assertFalse(level.getBlockState(new BlockPos(201, 452, 0)).is(Blocks.NETHER_PORTAL));
            // The End portal stands in the overworld band, and one tick inside it must land the
            // player in the End band.
            level.setBlockAndUpdate(new BlockPos(300, 100, 0), Blocks.END_PORTAL.defaultBlockState());
            moveTo(level, 300.5, 100);
            player.doTick();
            assertEquals(Level.END, Stacks.bandAt(level, player.getBlockY()).source());
            moveTo(level, 0.5, 70);
            return null;
        });
    }

    @Test
    void itemUseRunsInThePlayersBand() {
        // An empty map used in the Nether band maps the Nether; between bands, the level itself.
        double[] ys = {-200, -72};
        // -200 is in the Nether band; -72 lies in the gap between the overworld and Nether bands,
        // so the map falls back to the stack's own key.
        for (int i = 0; i < 2; i++) {
            double y = ys[i];
            assertEquals(i == 0 ? Level.NETHER : level.dimension(), world.call(() -> {
                moveTo(level, 0.5, y);
                // useItem leaves the made map in the main hand, where getSavedData reads its
                // dimension.
                player.gameMode.useItem(player, level, new ItemStack("minecraft:map", 1, -1), InteractionHand.MAIN_HAND);
                moveTo(level, 0.5, 70);
                return MapItem.getSavedData(player.getItemInHand(InteractionHand.MAIN_HAND), level).dimension;
            }));
        }
    }

    @Test
    void theFightAndSpawningFollowThePlayerIntoTheEndBand() {
        world.call(() -> {
            // Above the fight's centre but in the Overworld band, the fight does not start.
            moveTo(level, 0.5, 70);
            // The fight is ticked directly, so whether it starts depends only on the player's
            // position.
            level.getDragonFight().tick();
            assertFalse(entities(EnderDragon.class).findAny().isPresent());
            // y 420 is inside the End band at 336 to 591.
            moveTo(level, 0.5, 420);
            level.getDragonFight().tick();
            // 336 is the End band's floor, and exactly one dragon must exist.
            assertTrue(entities(EnderDragon.class).allMatch(dragon -> dragon.getBlockY() >= 336) && entities(EnderDragon.class).count() == 1);
            // Mobs spawn around the player in its band only.
            entities(Creeper.class).forEach(Entity::discard);
            // One level tick followed by 400 chunk-source ticks gives natural spawning repeated
            // passes.
            level.tick(() -> true);
            for (int i = 0; i < 400; i++) level.getChunkSource().tick(() -> true, true);
            assertTrue(entities(Creeper.class).count() > 0);
            // No creeper appears below 336, in the bands where no player stands.
            assertTrue(entities(Creeper.class).allMatch(creeper -> creeper.getBlockY() >= 336));
            moveTo(level, 0.5, 70);
            return null;
        });
    }

    static <T> java.util.stream.Stream<T> entities(Class<T> type) {
        // Streams every entity of the stacked level, keeping and casting those of the given class.
        return java.util.stream.StreamSupport.stream(level.getAllEntities().spliterator(), false).filter(type::isInstance).map(type::cast);
    }
}
