// Stand-in for Minecraft's dedicated server entry point: a server in the working directory, console on stdin.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public final class Main {
    private static final long DEFAULT_SEED = 0L;

    private Main() {
    }

    public static void main(String[] args) {
        MinecraftServer.LOGGER.info("Starting stand-in server");
        MinecraftServer server = startServer(Path.of("").toAbsolutePath());
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    server.queueConsoleLine(line.trim());
                }
            } catch (IOException e) {
                MinecraftServer.LOGGER.error("Console input failed", e);
            }
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
    }

    // Starts a server for the folder on its own thread; returns once it has started.
    public static MinecraftServer startServer(Path directory) {
        long seed = readSeed(directory.resolve("server.properties"));
        CompletableFuture<MinecraftServer> started = new CompletableFuture<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Thread thread = new Thread(() -> {
            MinecraftServer server;
            try {
                server = new MinecraftServer(directory.resolve("world"), seed);
                server.start();
            } catch (Throwable failure) {
                started.completeExceptionally(failure);
                return;
            }
            started.complete(server);
            server.runLoop();
        }, "Server thread");
        thread.setContextClassLoader(loader);
        thread.start();
        try {
            return started.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while the server started", e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("The server failed to start", cause);
        }
    }

    private static long readSeed(Path file) {
        if (!Files.isRegularFile(file)) {
            return DEFAULT_SEED;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        String seed = properties.getProperty("level-seed", "").trim();
        if (seed.isEmpty()) {
            return DEFAULT_SEED;
        }
        try {
            return Long.parseLong(seed);
        } catch (NumberFormatException e) {
            return seed.hashCode();
        }
    }
}
