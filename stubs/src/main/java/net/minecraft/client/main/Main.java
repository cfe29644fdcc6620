// Stand-in for Minecraft's client Main: a text-only client on an integrated server; stdin lines are commands.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class Main {
	/**
	 * The game's client main parses launch options and opens a window; this one starts a server in
	 * the working directory and drives a console loop at 20 ticks a second instead.
	 */
	public static void main(String[] args) throws InterruptedException {
		MinecraftServer server = net.minecraft.server.Main.startServer(Path.of("").toAbsolutePath());
		Minecraft minecraft = new Minecraft(System.out);
		minecraft.singleplayerServer = server;
		ClientPacketListener connection = new ClientPacketListener(server);
		ServerPlayer serverPlayer = connection.configure();
		ServerLevel serverLevel = null;
		ClientLevel level = null;
		LocalPlayer player = null;

		BlockingQueue<String> input = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> readLines(input), "Client console");
		reader.setDaemon(true);
		reader.start();
		long next = System.nanoTime();
		for (String line = input.poll(); !"quit".equals(line) && server.isRunning(); line = input.poll()) {
			if (line != null && line.startsWith("pos ") && line.split(" +").length == 4) {
				String[] words = line.split(" +");
				connection.sendPosition(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
			} else if (line != null && line.matches("use \\S+( on -?\\d+ -?\\d+ -?\\d+)?|break -?\\d+ -?\\d+ -?\\d+")) {
				connection.sendAction(line.split(" +"));
			} else if (line != null && !line.isEmpty()) {
				connection.sendCommand(line.startsWith("/") ? line.substring(1) : line);
			}
			// The local player follows the server's, into a new client level when it changes level.
			if (serverPlayer.level() != serverLevel) {
				serverLevel = serverPlayer.level();
				level = new ClientLevel(serverLevel.dimension(), Holder.direct(serverLevel.dimensionType()),
						server.registryAccess(), serverLevel.getLevelData());
				minecraft.setLevel(level);
				player = new LocalPlayer(level);
				minecraft.player = player;
			}
			player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
			connection.requestChunks(level, serverLevel, player);
			minecraft.runTick(true);
			next += 50_000_000L;
			long wait = next - System.nanoTime();
			if (wait > 0) {
				Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
			}
		}
		if (server.isRunning()) connection.disconnect();
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, minecraft);
		server.halt(true);
	}

	private static void readLines(BlockingQueue<String> input) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				input.add(line.strip());
			}
		} catch (Exception e) {
			System.err.println("Console closed: " + e);
		}
		input.add("quit");
	}
}
