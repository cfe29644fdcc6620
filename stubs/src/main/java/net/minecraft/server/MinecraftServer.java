// Stand-in for Minecraft's MinecraftServer: loads the data, builds the levels and runs the 20 Hz tick loop.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.*;
import net.minecraft.commands.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.*;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.level.storage.*;
import net.minecraft.world.phys.Vec3;

import org.slf4j.*;

public class MinecraftServer {
	public static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
	private static final long TICK_NANOS = 50_000_000L;

	private final Path worldFolder;
	private final WorldGenSettings worldGenSettings;
	private final RegistryAccess registries;
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList();
	private final Commands commands = new Commands();
	private final Queue<String> consoleInput = new ConcurrentLinkedQueue<>();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private LevelData.RespawnData respawn = new LevelData.RespawnData(Level.OVERWORLD, new BlockPos(0, 64, 0), 0, 0);
	private long gameTime;
	private long dayTime;
	private boolean raining;
	private float rainLevel;
	private final LevelData data = new LevelData() {
		public RespawnData getRespawnData() { return respawn; }
		public long getGameTime() { return gameTime; }
		public long getDayTime() { return dayTime; }
		public void setDayTime(long time) { dayTime = time; }
		public void setRaining(boolean value) { raining = value; }
		public float getRainLevel() { return rainLevel; }
	};
	private volatile boolean running = true;
	private long nextTick = System.nanoTime();
	private boolean ticking;

	public MinecraftServer(Path worldFolder, long seed) {
		this.worldFolder = worldFolder;
		this.worldGenSettings = new WorldGenSettings(new WorldOptions(seed));
		this.registries = WorldLoader.load(worldFolder);
	}

	// Start: events, levels, world spawn; runs on the server thread.
	public void start() {
		long started = System.nanoTime();
		ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
		for (Map.Entry<ResourceKey<LevelStem>, LevelStem> stem : registries.lookupOrThrow(Registries.LEVEL_STEM).entrySet()) {
			ResourceKey<Level> key = Registries.levelStemToLevel(stem.getKey());
			LOGGER.info("Preparing level {}", key.identifier());
			levels.put(key, new ServerLevel(this, key, stem.getValue()));
		}
		// World spawn: the first standing place among columns of chunk 0, 0 from its middle outward.
		ServerLevel level = overworld();
		BlockPos found = null;
		for (int i = 0; i < 256 && found == null; i++) {
			found = PlayerSpawnFinder.getLevelRespawnPos(level, 8 + ((i & 1) == 0 ? 1 : -1) * ((i >> 1) % 8), 8 + ((i & 2) == 0 ? 1 : -1) * ((i >> 4) % 8));
		}
		if (found == null) found = new BlockPos(8, level.getChunkSource().getGenerator().getSpawnHeight(level), 8);
		respawn = new LevelData.RespawnData(level.dimension(), found, 0, 0);
		LOGGER.info("World spawn in {} at {}", level.dimension().identifier(), found);
		ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
		LOGGER.info("Done ({}s)! For help, type \"stop\"", String.format("%.3f", (System.nanoTime() - started) / 1e9));
	}

	// The loop: 20 ticks a second until halted; between ticks, console lines and tasks.
	public void runLoop() {
		nextTick = System.nanoTime();
		try {
			while (running) {
				tickServer();
				while (running && System.nanoTime() < nextTick) {
					if (!runTask()) {
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							running = false;
						}
					}
				}
			}
		} finally {
			// Stopping saves no chunks or players and fires no SERVER_STOPPING event, unlike
			// Minecraft, which fires it and saves the worlds on the way down.
			LOGGER.info("Stopping server");
			for (ServerLevel level : levels.values()) level.getChunkSource().deactivateTicketsOnClosing();
			ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
		}
	}

	private boolean runTask() {
		String line = consoleInput.poll();
		if (line != null) {
			String command = line.startsWith("/") ? line.substring(1) : line;
			if (!command.isBlank()) commands.performCommand(commands.getDispatcher().parse(command, createCommandSourceStack()), command);
			return true;
		}
		Runnable task = tasks.poll();
		if (task != null) task.run();
		return task != null;
	}

	private void tickServer() {
		ticking = true;
		try {
			gameTime++;
			dayTime++;
			// Rain sets in and clears over five seconds.
			rainLevel = Math.clamp(rainLevel + (raining ? 0.01F : -0.01F), 0.0F, 1.0F);
			// Each level gets a supplier that always answers true, so it never cuts work short,
			// unlike Minecraft, which passes whether the tick still has time left.
			for (ServerLevel level : levels.values()) level.tick(() -> true);
			playerList.tick();
			ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
		} finally {
			ticking = false;
			nextTick += TICK_NANOS;
		}
	}

	// Runs queued tasks, and server ticks when they are due, until done answers true.
	public void managedBlock(BooleanSupplier done) {
		while (!done.getAsBoolean()) {
			// Unlike Minecraft's managedBlock, which only runs queued tasks, this one also runs a
			// server tick when one is due.
			if (running && !ticking && System.nanoTime() >= nextTick) tickServer();
			else if (!runTask()) Thread.onSpinWait();
		}
	}

	public void queueConsoleLine(String line) { consoleInput.add(line); }
	public void execute(Runnable task) { tasks.add(task); }
	/**
	 * The argument is ignored: Minecraft's halt(true) also waits for the server thread to end,
	 * while this only clears running.
	 */
	public void halt(boolean waitForShutdown) { running = false; }
	public boolean isRunning() { return running; }
	public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
	public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }

	public ServerLevel overworld() {
		ServerLevel level = getLevel(Level.OVERWORLD);
		return level != null ? level : levels.values().iterator().next();
	}

	public RegistryAccess registryAccess() { return registries; }
	public WorldGenSettings getWorldGenSettings() { return worldGenSettings; }
	public LevelData getLevelData() { return data; }
	public PlayerList getPlayerList() { return playerList; }
	public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.id()).normalize(); }
	public Commands getCommands() { return commands; }

	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this, overworld(), Vec3.atBottomCenterOf(respawn.pos()), false);
	}
}
