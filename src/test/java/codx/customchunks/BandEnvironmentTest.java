/*
 * Checks that each band of a stacked overworld takes its sky, fog, light and weather from the
 * dimension it copies, both on the server and in the client's face shading and lighting. Commands
 * run on the server thread through run, and nightAndRain waits until rain has set in before
 * anything is sampled. sky reads the sky colour in one fixed column, so values can be compared
 * across heights and bands.
 */
package codx.customchunks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import codx.TestWorld;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionCopy;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BandEnvironmentTest {
    /**
     * Parses and runs the command with the server's own command source on the server thread; the
     * null return only satisfies the Supplier.
     */
    static void run(TestWorld world, String command) {
        world.call(() -> {
            Commands commands = world.server.getCommands();
            commands.performCommand(commands.getDispatcher().parse(command, world.server.createCommandSourceStack()), command);
            return null;
        });
    }

    /** Night, then rain until it has set in partly. */
    static void nightAndRain(TestWorld world) throws InterruptedException {
        run(world, "time set 13000");
        // Rain fades in over several ticks, so the caller polls the rain level every 20 ms until
        // it reaches 0.2.
        run(world, "weather rain");
        while (world.call(() -> world.server.getLevelData().getRainLevel()) < 0.2F) Thread.sleep(20);
    }

    static Object sky(ServerLevel level, double y) {
        // Every sample uses the same x and z, so only y decides which band answers.
        return level.environmentAttributes().getValue(EnvironmentAttribute.SKY_COLOR, new Vec3(3200.5, y, 3200.5));
    }

    @Test
    void bandsLookLikeTheirOwnDimensions(@TempDir Path dir) throws Exception {
        // This layout puts the End band at 336 to 591, t:over at -64 to 319 as the unshifted
        // anchor, and the Nether at -336 to -81, with 16 blocks between each pair.
        try (TestWorld world = TestWorld.start(dir, StacksTest.pack(
                "\"bands\": [\"minecraft:the_end\", \"t:over\", \"minecraft:the_nether\"], \"anchor\": \"t:over\", \"gap\": 16"))) {
            ServerLevel level = world.level(Level.OVERWORLD);
            nightAndRain(world);
            world.call(() -> {
                // Positional values inside each band are its own dimension's, and differ from band to band.
                Set<Object> skies = new HashSet<>();
                for (Band band : StacksTest.stack(world).bands()) {
                    ServerLevel own = world.level(band.source());
                    // middle is the band's local centre row; for the Nether it is 0 + 256 / 2 =
                    // 128, which toAbsolute shifts by -336 to -208.
                    int middle = band.localMinY() + band.height() / 2;
                    // Each attribute is read from the source level at the local row and from the
                    // stack at the shifted row; equal values show that the stack forwards the
                    // lookup by position.
                    for (EnvironmentAttribute<?> attribute : new EnvironmentAttribute<?>[] {EnvironmentAttribute.SKY_COLOR, EnvironmentAttribute.FOG_COLOR})
                        assertEquals(own.environmentAttributes().getValue(attribute, new Vec3(3200.5, middle, 3200.5)),
                                level.environmentAttributes().getValue(attribute, new Vec3(3200.5, band.toAbsolute(middle), 3200.5)), band.source() + " " + attribute);
                    skies.add(sky(level, band.toAbsolute(middle)));
                }
                // Three distinct sky colours show that the bands do not all answer with one
                // dimension's value.
                assertEquals(3, skies.size());
                // Non-positional values are the level's own, here the overworld's at night in the rain.
                Object light = level.environmentAttributes().getDimensionValue(EnvironmentAttribute.SKY_LIGHT_LEVEL);
                assertEquals(world.level(StacksTest.OVER).environmentAttributes().getDimensionValue(EnvironmentAttribute.SKY_LIGHT_LEVEL), light);
                // At night in the rain the sky light is below the full 15, so matching t:over is
                // more than a match on a default.
                assertNotEquals(15.0F, light);
                // The Nether band's ambient light brightens its dark blocks as the Nether's own.
                assertEquals(world.level(Level.NETHER).getLightLevelDependentMagicValue(new BlockPos(8, 0, 8)),
                        level.getLightLevelDependentMagicValue(new BlockPos(8, -336, 8)));
                return null;
            });

            // The client shades faces as the Nether inside the Nether band only.
            new ClientPacketListener(world.server).configure();
            // The client level is built on the stacked level's key, type and data, so client-side
            // lookups see the whole stack.
            ClientLevel client = new ClientLevel(level.dimension(), Holder.direct(level.dimensionType()), world.server.registryAccess(), level.getLevelData());
            // Section y -11 covers blocks -176 to -161, inside the Nether band. Section 3 covers
            // 48 to 63, inside the overworld band. The 27 empty copies fill the 3 by 3 by 3
            // region.
            assertEquals(CardinalLighting.NETHER, new RenderSectionRegion(client, 0, -11, 0, new SectionCopy[27]).cardinalLighting());
            assertEquals(CardinalLighting.DEFAULT, new RenderSectionRegion(client, 0, 3, 0, new SectionCopy[27]).cardinalLighting());
            Minecraft minecraft = new Minecraft(System.out);
            minecraft.setLevel(client);
            minecraft.player = new LocalPlayer(client);
            // y -170 lies in the Nether band, so a single renderer tick switches the lighting type
            // to the Nether's.
            minecraft.player.setPos(0, -170, 0);
            minecraft.gameRenderer.tick();
            assertEquals(CardinalLighting.Type.NETHER, minecraft.gameRenderer.lighting().type());
        }
    }

    @Test
    void timelinesAndWeatherStayInTheirBands(@TempDir Path dir) throws Exception {
        // This replaces the End with one whose type t:lit sets sky_color 1000 and follows the day
        // timeline, so that band has a timeline of its own.
        String end = "{\"type\": \"t:lit\", \"generator\": {\"type\": \"minecraft:noise\", \"biome_source\": {\"type\": \"minecraft:fixed\","
                + " \"biome\": \"minecraft:the_end\"}, \"settings\": \"minecraft:end\"}}";
        // pack yields six strings; they are spread out below because the extra files follow them
        // in the same varargs call.
        String[] files = StacksTest.pack("\"bands\": [\"minecraft:the_end\", \"t:over\", \"t:roof\", \"t:dark\"], \"anchor\": \"minecraft:the_end\", \"gap\": 16");
        try (TestWorld world = TestWorld.start(dir, files[0], files[1], files[2], files[3], files[4], files[5],
                "t/dimension_type/lit.json", "{\"min_y\": 0, \"height\": 256, \"attributes\": {\"sky_color\": 1000}, \"timelines\": [\"day\"]}",
                "t/dimension_type/roof.json", "{\"min_y\": 0, \"height\": 64, \"has_ceiling\": true, \"attributes\": {\"sky_color\": 2000}}",
                "t/dimension_type/dark.json", "{\"min_y\": 0, \"height\": 64, \"has_skylight\": false, \"attributes\": {\"sky_color\": 3000}}",
                "minecraft/dimension/the_end.json", end,
                "t/dimension/roof.json", TestWorld.OVER.replace("minecraft:overworld\", \"gen", "t:roof\", \"gen"),
                "t/dimension/dark.json", TestWorld.OVER.replace("minecraft:overworld\", \"gen", "t:dark\", \"gen"))) {
            ServerLevel level = world.level(Level.OVERWORLD);
            Stack stack = StacksTest.stack(world);
            // The sample points are the End and overworld bands at local row 100, t:roof and
            // t:dark at local row 30, and 8 rows under the overworld band's floor, in the gap
            // above t:roof.
            double[] at = {stack.bandOf(Level.END).toAbsolute(100), stack.bandOf(StacksTest.OVER).toAbsolute(100),
                    stack.bandOf(StacksTest.key("t:roof")).toAbsolute(30), stack.bandOf(StacksTest.key("t:dark")).toAbsolute(30),
                    stack.bandOf(StacksTest.OVER).minY() - 8};
            run(world, "time set 13000");
            // dry is sampled at night before any rain; wet is sampled after nightAndRain.
            Object[] dry = world.call(() -> new Object[] {sky(level, at[0]), sky(level, at[1]), sky(level, at[2]), sky(level, at[3]), sky(level, at[4])});
            nightAndRain(world);
            Object[] wet = world.call(() -> new Object[] {sky(level, at[0]), sky(level, at[1]), sky(level, at[2]), sky(level, at[3]), sky(level, at[4])});
            // The End band has the night of its timeline but no rain; the overworld band gets rain.
            assertNotEquals(1000, dry[0]);
            assertEquals(dry[0], wet[0]);
            assertNotEquals(dry[1], wet[1]);
            // Neither the End band's timeline nor rain reach a band with a ceiling, one without sky light,
            // or the level's own values between bands.
            assertEquals(2000, wet[2]);
            assertEquals(3000, wet[3]);
            // The gap yields 1000, the plain sky_color written in t:lit, with neither the night
            // nor the rain applied.
            assertEquals(1000, wet[4]);
        }
    }
}
