/*
 * Covers how a stack of dimensions is defined, laid out, saved and queried: band shifts and order,
 * the rewritten dimension type, saved layouts across restarts, per-band gaps, trimming and spawn
 * choice, codec defaults and limits, in-place registry replacement, stacks defined from code, and
 * the messages that stop a bad start. The helpers build a data pack that turns minecraft:overworld
 * into a stack beside t:over, fetch the resulting Stack, and turn it into an ordered map from
 * source id to shift.
 */
package codx.customchunks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import codx.TestWorld;
import codx.customchunks.gen.StackedChunkGenerator;

import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StacksTest {
    /**
     * t:over is the plain overworld copy from TestWorld.OVER, used as a band.
     */
    static final ResourceKey<Level> OVER = key("t:over");
    /**
     * This is the stacked overworld's type; its range is replaced once the stack spans its bands,
     * as the first test shows with -336.
     */
    static final String STACKED_TYPE = "{\"min_y\": -64, \"height\": 384}";

    static ResourceKey<Level> key(String id) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.parse(id));
    }

    /** A pack stacking `generator` (the fields after the type) into minecraft:overworld, with t:over beside it. */
    static String[] pack(String generator) {
        // Three files, each a path then its text: the stacked type, t:over, and the overworld stem
        // whose generator is customchunks:stacked.
        return new String[] {
            "t/dimension_type/stacked.json", STACKED_TYPE,
            "t/dimension/over.json", TestWorld.OVER,
            "minecraft/dimension/overworld.json",
            "{\"type\": \"t:stacked\", \"generator\": {\"type\": \"customchunks:stacked\", " + generator + "}}"};
    }

    static Stack stack(TestWorld world) {
        // Throws when the overworld is not a stack.
        return Stacks.of(world.level(Level.OVERWORLD)).orElseThrow();
    }

    static Map<String, Integer> shifts(Stack stack) {
        // A LinkedHashMap keeps the stack's band order, so keySet can be used to check that order.
        Map<String, Integer> shifts = new java.util.LinkedHashMap<>();
        stack.bands().forEach(band -> shifts.put(band.source().identifier().toString(), band.shift()));
        return shifts;
    }

    @Test
    void dataPackStackIsBuiltBoundSavedAndAskedAbout(@TempDir Path dir) throws Exception {
        String[] files = pack("\"bands\": [\"minecraft:the_end\", \"t:over\", \"minecraft:the_nether\"], \"anchor\": \"t:over\", \"gap\": 16");
        try (TestWorld world = TestWorld.start(dir, files)) {
            Stack stack = stack(world);
            // t:over is the anchor, so it keeps shift 0 and spans -64 to 319. The End type spans 0
            // to 255, so after the 16-block gap from 320 to 335 it starts at 336. The Nether must
            // end at -81, 16 rows under -64, so its 256 rows start at -336.
            assertEquals(Map.of("minecraft:the_end", 336, "t:over", 0, "minecraft:the_nether", -336), shifts(stack));
            assertEquals(List.of("minecraft:the_end", "t:over", "minecraft:the_nether"), List.copyOf(shifts(stack).keySet()));
            ServerLevel level = world.level(Level.OVERWORLD);
            // The level spans the stack: from the Nether's floor to the End's ceiling.
            assertEquals(-336, level.getMinY());
            // A height of 928 runs from -336 up to 592, one past the End band's top row at 591.
            assertEquals(592 + 336, level.getHeight());

            // The type is rewritten in its registry entry: same holder, found by value.
            Registry<DimensionType> types = world.server.registryAccess().lookupOrThrow(Registries.DIMENSION_TYPE);
            ResourceKey<DimensionType> typeKey = ResourceKey.create(Registries.DIMENSION_TYPE, Identifier.parse("t:stacked"));
            Holder.Reference<DimensionType> holder = types.get(typeKey).orElseThrow();
            LevelStem stem = world.server.registryAccess().lookupOrThrow(Registries.LEVEL_STEM)
                .getValue(Registries.levelToLevelStem(Level.OVERWORLD));
            // The stem still points at the same holder, but that holder's value is now the stacked
            // level's widened type.
            assertSame(holder, stem.type());
            assertSame(level.dimensionType(), holder.value());
            assertEquals(typeKey.identifier(), types.getKey(level.dimensionType()));
            assertEquals(-336, holder.value().minY());

            // Asking from code: the band at a height, and whether an entity is in the level's own band.
            assertEquals(Level.NETHER, Stacks.bandAt(level, -100).source());
            // 325 lies in the gap from 320 to 335, so no band answers there and dimensionAt
            // returns the level's own dimension.
            assertNull(Stacks.bandAt(level, 325));
            assertEquals(Level.END, StackLayout.dimensionAt(level, 400));
            assertEquals(Level.OVERWORLD, StackLayout.dimensionAt(level, 325));
            world.call(() -> {
                Pig pig = EntityTypes.PIG.create(level, EntitySpawnReason.COMMAND);
                pig.setPos(0, 400, 0);
                // A level with no band of its own in the stack counts as its own band, as does an unstacked level.
                assertTrue(Stacks.inOwnBand(level, pig));
                assertTrue(Stacks.inOwnBand(world.level(OVER), pig));
                return null;
            });
        }
        // After the server stops, the layout it locked remains in the world folder with one entry
        // per band.
        Path saved = dir.resolve("world/customchunks/minecraft_overworld.json");
        assertEquals(3, JsonParser.parseString(Files.readString(saved)).getAsJsonObject().getAsJsonArray("bands").size());

        // A new band stacks at the bottom of the saved layout; the rest keep their saved shifts.
        String[] more = pack("\"bands\": [\"t:over\", \"minecraft:the_nether\", \"t:extra\"], \"anchor\": \"t:over\", \"gap\": 16");
        try (TestWorld world = TestWorld.start(dir, more[0], more[1], more[2], more[3], more[4], more[5],
                "t/dimension/extra.json", TestWorld.OVER)) {
            // t:extra is new, so it goes below the Nether and its top must sit 16 rows under the
            // Nether's floor at -336, at -353. With 384 rows and a local floor of -64, the shift
            // is -336 - 16 - 384 + 64 = -672, so the band spans -736 to -353.
            assertEquals(Map.of("t:over", 0, "minecraft:the_nether", -336, "t:extra", -336 - 16 - 384 + 64), shifts(stack(world)));
        }
        // The End, left out since, keeps its saved place in the file.
        String text = Files.readString(saved);
        assertTrue(text.contains("minecraft:the_end") && text.contains("336") && text.contains("t:extra"), text);
    }

    @Test
    void bandOrderHeightsLayoutFittingAndSpawn(@TempDir Path dir) throws Exception {
        // Named bands first, then the others; excluded, missing and stacked ones are left out.
        String[] order = pack("\"bands\": [\"minecraft:the_nether\", \"t:inner\", \"t:missing\"], \"include_other_dimensions\": true,"
            + " \"exclude\": [\"minecraft:the_end\"], \"trim_to_logical_height\": true, \"spawn\": \"t:missing\"");
        try (TestWorld world = TestWorld.start(dir.resolve("order"), order[0], order[1], order[2], order[3], order[4], order[5],
                "t/dimension_type/inner.json", STACKED_TYPE, "t/dimension/inner.json",
                "{\"type\": \"t:inner\", \"generator\": {\"type\": \"customchunks:stacked\", \"bands\": [\"t:over\"]}}")) {
            Stack stack = stack(world);
            // The Nether comes first as named. t:inner is itself stacked and t:missing does not
            // exist, so both drop out. include_other_dimensions adds t:over, while the End is
            // excluded.
            assertEquals(List.of("minecraft:the_nether", "t:over"), List.copyOf(shifts(stack).keySet()));
            // Trimmed: the Nether to its generator's 128 blocks; the anchor falls back to the first band.
            assertEquals(128, stack.bandOf(Level.NETHER).height());
            // No anchor is named, so the first band, the Nether, keeps shift 0 and spans 0 to 127.
            assertEquals(0, stack.bandOf(Level.NETHER).shift());
            // -384 with 384 rows ends at -1, right under the Nether's floor at 0.
            assertEquals(-384, stack.bandOf(OVER).minY());
            // A spawn band that is not in the stack falls back to the top band.
            assertEquals(Level.NETHER, stack.spawn().source());
        }

        // Per-band gaps above and below the anchor, and an explicit spawn band.
        try (TestWorld world = TestWorld.start(dir.resolve("gaps"), pack(
                "\"bands\": [\"minecraft:the_end\", \"t:over\", \"minecraft:the_nether\"], \"anchor\": \"t:over\", \"gap\": 1,"
                + " \"gaps_below\": {\"minecraft:the_end\": 20, \"t:over\": 0}, \"spawn\": \"minecraft:the_nether\"")) ) {
            Stack stack = stack(world);
            // Gaps round up to multiples of 16, so the End's 20 becomes 32 and t:over's 0 stays 0.
            // A gaps_below entry sets the gap under that band. The End therefore starts 32 above
            // t:over's top at 320, at 352. The Nether ends flush under t:over's floor at -64, so
            // its 256 rows start at -320.
            assertEquals(Map.of("minecraft:the_end", 320 + 32, "t:over", 0, "minecraft:the_nether", -64 - 256), shifts(stack));
            assertEquals(Level.NETHER, stack.spawn().source());
        }

        // A saved band that no longer fits is left out; the others stay.
        Path saved = dir.resolve("fit/world/customchunks/minecraft_overworld.json");
        Files.createDirectories(saved.getParent());
        // A saved End shift of 1900 puts that band far above the rest; it is dropped, and t:over
        // keeps its saved shift of 0.
        Files.writeString(saved, "{\"bands\": [{\"dimension\": \"minecraft:the_end\", \"shift\": 1900}, {\"dimension\": \"t:over\", \"shift\": 0}]}");
        try (TestWorld world = TestWorld.start(dir.resolve("fit"), pack("\"bands\": [\"minecraft:the_end\", \"t:over\"]"))) {
            assertEquals(Map.of("t:over", 0), shifts(stack(world)));
        }
    }

    @Test
    void definitionDefaultsRoundingAndRange() {
        StackDefinition plain = StackDefinition.CODEC.decode(JsonParser.parseString(
            "{\"bands\": [\"minecraft:overworld\"]}").getAsJsonObject()).getOrThrow();
        assertEquals(new StackDefinition(List.of(Level.OVERWORLD), Optional.empty(), false, List.of()), plain);
        // By default portals are scaled, nothing is trimmed, skies are not separate and no spawn
        // band is named.
        assertTrue(plain.scalePortals() && !plain.trim() && !plain.separateSkies() && plain.spawn().isEmpty());

        StackDefinition gaps = StackDefinition.CODEC.decode(JsonParser.parseString(
            "{\"bands\": [], \"gap\": 17, \"gaps_below\": {\"minecraft:the_nether\": 1}}").getAsJsonObject()).getOrThrow();
        // 17 rounds up to 32, the next multiple of 16, and the Nether's 1 rounds to 16. A band
        // with no entry, here the End, falls back to the rounded main gap.
        assertEquals(32, gaps.gap());
        assertEquals(16, gaps.gapBelow(Level.NETHER));
        assertEquals(32, gaps.gapBelow(Level.END));

        // 1025 is above the 1024 limit, so decoding fails with a message naming both the field and
        // the limit.
        String error = StackDefinition.CODEC.decode(JsonParser.parseString(
            "{\"bands\": [], \"gap\": 1025}").getAsJsonObject()).error().orElseThrow();
        assertTrue(error.contains("gap") && error.contains("1024"), error);
    }

    @Test
    void replacingInPlaceKeepsHolderAndId() {
        // Registers t:a at id 0 and t:b at id 1; replace then swaps b's value for c in place.
        MappedRegistry<String> registry = new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.parse("t:words")));
        RegistrationInfo info = new RegistrationInfo(Optional.empty(), com.mojang.serialization.Lifecycle.stable());
        registry.register(ResourceKey.create(registry.key(), Identifier.parse("t:a")), "a", info);
        ResourceKey<String> key = ResourceKey.create(registry.key(), Identifier.parse("t:b"));
        Holder.Reference<String> holder = registry.register(key, "b", info);

        StackBuilder.replace(registry, holder, "c");

        // The key still resolves to the very same holder, which now holds c under b's id 1 and
        // key; b has no id or key left.
        assertSame(holder, registry.get(key).orElseThrow());
        assertEquals("c", holder.value());
        assertEquals(1, registry.getId("c"));
        assertEquals(-1, registry.getId("b"));
        assertEquals(key.identifier(), registry.getKey("c"));
        assertNull(registry.getKey("b"));
    }

    @Test
    void replacingADimensionFromCode(@TempDir Path dir) {
        // A one-slot array lets the lambda see later changes to the definition the provider
        // returns.
        Optional<StackDefinition>[] current = new Optional[] {Optional.empty()};
        // The provider is registered before any server starts and is asked at start-up, so each
        // TestWorld below picks up the current value of current[0].
        Stacks.replace(Level.OVERWORLD, server -> current[0]);
        try {
            // Overworld and Nether, anchored at the overworld; the Nether lands directly under the
            // overworld floor at -64 and spans -320 to -65.
            current[0] = Optional.of(new StackDefinition(List.of(Level.OVERWORLD, Level.NETHER), Optional.of(Level.OVERWORLD), false, List.of()));
            try (TestWorld world = TestWorld.start(dir.resolve("replaced"))) {
                ServerLevel level = world.level(Level.OVERWORLD);
                assertTrue(level.getChunkSource().getGenerator() instanceof StackedChunkGenerator);
                // The replaced dimension's type is registered as customchunks:stacked rather than
                // as a data pack type.
                assertEquals(Identifier.parse("customchunks:stacked"), world.server.registryAccess()
                    .lookupOrThrow(Registries.DIMENSION_TYPE).getKey(level.dimensionType()));
                // The replaced stem is still the source of the overworld band.
                assertEquals(Map.of("minecraft:overworld", 0, "minecraft:the_nether", -64 - 256), shifts(stack(world)));
                world.call(() -> {
                    Pig pig = EntityTypes.PIG.create(level, EntitySpawnReason.COMMAND);
                    pig.setPos(0, 10, 0);
                    // y 10 is in the overworld band, the level's own band; -100 is in the Nether
                    // band, which is not.
                    assertTrue(Stacks.inOwnBand(level, pig));
                    pig.setPos(0, -100, 0);
                    assertFalse(Stacks.inOwnBand(level, pig));
                    return null;
                });
            }
            // Replacing the same dimension again replaces its source.
            Stacks.replace(Level.OVERWORLD, server -> Optional.of(new StackDefinition(List.of(Level.OVERWORLD, Level.END), Optional.of(Level.OVERWORLD), false, List.of())));
            // Registering for the same dimension again swaps the provider: the End now takes the
            // Nether's place below the overworld, starting at -320.
            try (TestWorld world = TestWorld.start(dir.resolve("again"))) {
                assertEquals(Map.of("minecraft:overworld", 0, "minecraft:the_end", -64 - 256), shifts(stack(world)));
            }
            // No stack for this server keeps the data pack's stem.
            current[0] = Optional.empty();
            Stacks.replace(Level.OVERWORLD, server -> current[0]);
            try (TestWorld world = TestWorld.start(dir.resolve("kept"))) {
                assertTrue(Stacks.of(world.level(Level.OVERWORLD)).isEmpty());
            }
            // Only one dimension may be replaced.
            IllegalStateException second = assertThrows(IllegalStateException.class,
                () -> Stacks.replace(Level.NETHER, server -> Optional.empty()));
            // The message names the dimension that was already replaced.
            assertTrue(second.getMessage().contains("minecraft:overworld"));
        } finally {
            current[0] = Optional.empty();
            // The replacements are static, so clearing them in finally keeps them from reaching
            // later server starts in the same JVM.
            Stacks.replacements().clear();
        }
    }

    @Test
    void startStopsWithTheModsMessage(@TempDir Path dir) throws Exception {
        String bands = "\"bands\": [\"t:over\"]";
        // A second dimension using the t:stacked type fails, since each stacked dimension needs a
        // type of its own.
        assertStartFails(dir.resolve("shared"), "shares its dimension type", pack(bands),
            "t/dimension/second.json", "{\"type\": \"t:stacked\", \"generator\": {\"type\": \"customchunks:stacked\", " + bands + "}}");
        // Here the stacked overworld's type is written inline rather than referenced by id, which
        // start-up rejects.
        assertStartFails(dir.resolve("inline"), "not an inline one", new String[] {
            "t/dimension/over.json", TestWorld.OVER, "minecraft/dimension/overworld.json",
            "{\"type\": " + STACKED_TYPE + ", \"generator\": {\"type\": \"customchunks:stacked\", " + bands + "}}"});
        // The only listed band does not exist, which leaves nothing to stack.
        assertStartFails(dir.resolve("empty"), "has no dimensions to stack", pack("\"bands\": [\"t:missing\"]"));
        // 2000 is above the 1024 gap limit, so the codec error stops the start.
        assertStartFails(dir.resolve("codec"), "gap", pack(bands + ", \"gap\": 2000"));

        Path saved = dir.resolve("fits/world/customchunks/minecraft_overworld.json");
        Files.createDirectories(saved.getParent());
        // With a saved shift of 3000, the only band no longer fits, so no band remains.
        Files.writeString(saved, "{\"bands\": [{\"dimension\": \"t:over\", \"shift\": 3000}]}");
        assertStartFails(dir.resolve("fits"), "No band of the stack fits", pack(bands));
        // Truncated JSON makes the saved layout unreadable, which also stops the start.
        Files.writeString(saved, "{\"bands\": 7");
        assertStartFails(dir.resolve("fits"), "Could not read the locked stack layout", pack(bands));
    }

    static void assertStartFails(Path dir, String message, String[] files, String... more) {
        // Joins the pack and the extra files into one array of paths and texts.
        String[] all = java.util.stream.Stream.concat(java.util.Arrays.stream(files), java.util.Arrays.stream(more)).toArray(String[]::new);
        // If the start succeeds, close stops that server before assertThrows reports the failure.
        RuntimeException failure = assertThrows(RuntimeException.class, () -> TestWorld.start(dir, all).close());
        // The expected text may sit in the exception's message or in its cause, so both are
        // searched.
        String text = failure.getMessage() + " / " + failure.getCause();
        assertTrue(text.contains(message), text);
    }
}
