/*
 * Boots a full server in-process on a temporary folder and checks that the mod's generator and
 * biome-source codecs are registered and the vanilla Nether and End still load. It then reads the
 * config file the start-up left behind.
 */
package codx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import codx.customchunks.gen.StackedBiomeSource;
import codx.customchunks.gen.StackedChunkGenerator;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerStartTest {
    @Test
    void serverStartsWithTheModInitialised(@TempDir Path dir) throws Exception {
        MinecraftServer server = Main.startServer(dir);
        try {
            // Each codec is looked up in its registry under the mod's stacked id, and it must be
            // the very instance the mod exposes.
            assertSame(StackedChunkGenerator.CODEC, BuiltInRegistries.CHUNK_GENERATOR.getValue(CustomChunks.id("stacked")));
            assertSame(StackedBiomeSource.CODEC, BuiltInRegistries.BIOME_SOURCE.getValue(CustomChunks.id("stacked")));
            // Both vanilla side dimensions must still be loaded as levels of their own next to the
            // stacked ones.
            assertTrue(server.getLevel(Level.NETHER) != null && server.getLevel(Level.END) != null);
        } finally {
            // Halting in finally stops the server even when an assertion above fails.
            server.halt(true);
        }

        // BandIdentity.init writes the config, both settings with their explanations.
        try (Reader reader = Files.newBufferedReader(Path.of("config", "customchunks.json"))) {
            // The file is read from the working directory's config folder, not from the temporary
            // world folder.
            JsonObject config = JsonParser.parseReader(reader).getAsJsonObject();
            assertEquals(0, config.getAsJsonArray("band_identity_mods").size());
            // A setting name with a leading underscore holds that setting's explanation text.
            assertTrue(config.has("_band_identity_mods") && config.has("_log_dimension_checks"));
            assertEquals(false, config.get("log_dimension_checks").getAsBoolean());
        }
    }
}
