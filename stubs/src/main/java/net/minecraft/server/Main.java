// Stand-in for Minecraft's dedicated server entry point: a server in the working directory, console on stdin.
package net.minecraft.server;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

public final class Main {
	/**
	 * The arguments are ignored, unlike Minecraft's server, which parses options such as nogui and
	 * port.
	 */
	public static void main(String[] args) {
		MinecraftServer server = startServer(Path.of("").toAbsolutePath());
		Thread console = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null; ) server.queueConsoleLine(line.trim());
			} catch (IOException e) {
				MinecraftServer.LOGGER.error("Console input failed", e);
			}
		}, "Server console handler");
		console.setDaemon(true);
		console.start();
	}

	// Starts a server for the folder on its own thread; returns once it has started.
	public static MinecraftServer startServer(Path directory) {
		Properties properties = new Properties();
		Path file = directory.resolve("server.properties");
		if (Files.isRegularFile(file)) {
			try (Reader reader = Files.newBufferedReader(file)) {
				properties.load(reader);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		String text = properties.getProperty("level-seed", "").trim();
		long seed;
		try {
			// A blank level-seed gives seed 0 here, whereas Minecraft picks a random seed.
			seed = text.isEmpty() ? 0 : Long.parseLong(text);
		} catch (NumberFormatException e) {
			seed = text.hashCode();
		}
		long levelSeed = seed;
		CompletableFuture<MinecraftServer> started = new CompletableFuture<>();
		Thread thread = new Thread(() -> {
			MinecraftServer server;
			try {
				server = new MinecraftServer(directory.resolve("world"), levelSeed);
				server.start();
			} catch (Throwable failure) {
				started.completeExceptionally(failure);
				return;
			}
			started.complete(server);
			server.runLoop();
		}, "Server thread");
		thread.setContextClassLoader(Thread.currentThread().getContextClassLoader());
		thread.start();
		try {
			return started.get();
		} catch (Exception e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException runtime) throw runtime;
			if (cause instanceof Error error) throw error;
			throw new IllegalStateException("The server failed to start", e);
		}
	}
}
