package codx;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** A stand-in server started in-process on a folder, with a data pack made of the given files. */
public final class TestWorld implements AutoCloseable {
    /** The example's plain overworld copy, to stack as a band: `t:over`. */
    public static final String OVER = """
        {"type": "minecraft:overworld", "generator": {"type": "minecraft:noise",
         "biome_source": {"type": "minecraft:fixed", "biome": "minecraft:plains"}, "settings": "minecraft:overworld"}}""";

    public final MinecraftServer server;

    private TestWorld(MinecraftServer server) {
        this.server = server;
    }

    /** Files come in pairs: a path under the pack's data/ folder, then its text. */
    public static void pack(Path dir, String... files) {
        try {
            Path pack = dir.resolve("world/datapacks/test");
            Files.createDirectories(pack);
            Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\": {\"description\": \"test\", \"pack_format\": 80}}");
            for (int i = 0; i < files.length; i += 2) {
                Path file = pack.resolve("data").resolve(files[i]);
                Files.createDirectories(file.getParent());
                Files.writeString(file, files[i + 1]);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static TestWorld start(Path dir, String... files) {
        pack(dir, files);
        return new TestWorld(Main.startServer(dir));
    }

    /** Runs on the server thread, so nothing ticks meanwhile. */
    public <T> T call(Supplier<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        server.execute(() -> {
            try {
                result.complete(task.get());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.join();
    }

    public ServerLevel level(ResourceKey<Level> key) {
        return server.getLevel(key);
    }

    @Override
    public void close() {
        server.halt(true);
    }
}
