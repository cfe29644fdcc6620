// Stand-in for Minecraft's MinecraftServer: loads the data, builds the levels and runs the 20 Hz tick loop.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.PlayerSpawnFinder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    public static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static final long TICK_NANOS = 50_000_000L;

    private final Path worldFolder;
    private final WorldGenSettings worldGenSettings;
    private final RegistryAccess registries;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Queue<String> consoleInput = new ConcurrentLinkedQueue<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Data data = new Data();
    private @Nullable Commands commands;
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
        commands = new Commands();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        Registry<LevelStem> stems = registries.lookupOrThrow(Registries.LEVEL_STEM);
        for (Map.Entry<ResourceKey<LevelStem>, LevelStem> stem : stems.entrySet()) {
            ResourceKey<Level> key = Registries.levelStemToLevel(stem.getKey());
            LOGGER.info("Preparing level {}", key.identifier());
            levels.put(key, new ServerLevel(this, key, stem.getValue()));
        }
        setInitialSpawn();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        LOGGER.info("Done ({}s)! For help, type \"stop\"", String.format("%.3f", (System.nanoTime() - started) / 1e9));
    }

    private void setInitialSpawn() {
        ServerLevel level = getLevel(Level.OVERWORLD);
        if (level == null) {
            level = levels.values().stream().findFirst().orElse(null);
        }
        if (level == null) {
            return;
        }
        BlockPos found = null;
        for (int i = 0; i < 256 && found == null; i++) {
            // Columns of chunk 0, 0 from its middle outward.
            int x = 8 + ((i & 1) == 0 ? 1 : -1) * ((i >> 1) % 8);
            int z = 8 + ((i & 2) == 0 ? 1 : -1) * ((i >> 4) % 8);
            found = PlayerSpawnFinder.getLevelRespawnPos(level, x, z);
        }
        if (found == null) {
            found = new BlockPos(8, level.getChunkSource().getGenerator().getSpawnHeight(level), 8);
        }
        data.respawn = new LevelData.RespawnData(level.dimension(), found, 0.0f, 0.0f);
        LOGGER.info("World spawn in {} at {}", level.dimension().identifier(), found);
    }

    // The loop: 20 ticks a second until halted.
    public void runLoop() {
        nextTick = System.nanoTime();
        try {
            while (running) {
                tickServer(() -> true);
                nextTick += TICK_NANOS;
                waitUntil(() -> !running || System.nanoTime() >= nextTick);
            }
        } finally {
            stopServer();
        }
    }

    private void waitUntil(BooleanSupplier done) {
        while (!done.getAsBoolean()) {
            if (!runTask()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    running = false;
                }
            }
        }
    }

    private boolean runTask() {
        String line = consoleInput.poll();
        if (line != null) {
            runConsoleCommand(line);
            return true;
        }
        Runnable task = tasks.poll();
        if (task != null) {
            task.run();
            return true;
        }
        return false;
    }

    private void runConsoleCommand(String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        if (command.isBlank() || commands == null) {
            return;
        }
        CommandSourceStack source = createCommandSourceStack();
        commands.performCommand(commands.getDispatcher().parse(command, source), command);
    }

    public void tickServer(BooleanSupplier hasTime) {
        ticking = true;
        try {
            data.gameTime++;
            for (ServerLevel level : levels.values()) {
                level.tick(hasTime);
            }
            playerList.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        } finally {
            ticking = false;
        }
    }

    private void stopServer() {
        LOGGER.info("Stopping server");
        for (ServerLevel level : levels.values()) {
            level.getChunkSource().deactivateTicketsOnClosing();
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public void queueConsoleLine(String line) {
        consoleInput.add(line);
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void halt(boolean waitForShutdown) {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    // Runs queued tasks, and server ticks when they are due, until done answers true.
    public void managedBlock(BooleanSupplier done) {
        while (!done.getAsBoolean()) {
            if (running && !ticking && System.nanoTime() >= nextTick) {
                tickServer(() -> false);
                nextTick += TICK_NANOS;
            } else if (!runTask()) {
                Thread.onSpinWait();
            }
        }
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public ServerLevel overworld() {
        ServerLevel level = getLevel(Level.OVERWORLD);
        return level != null ? level : levels.values().iterator().next();
    }

    public RegistryAccess registryAccess() {
        return registries;
    }

    public WorldGenSettings getWorldGenSettings() {
        return worldGenSettings;
    }

    public LevelData getLevelData() {
        return data;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id()).normalize();
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(this, level, Vec3.atBottomCenterOf(data.getRespawnData().pos()), "Server", false);
    }

    public Commands getCommands() {
        if (commands == null) {
            throw new IllegalStateException("The server has not started");
        }
        return commands;
    }

    private static final class Data implements LevelData {
        private RespawnData respawn = new RespawnData(Level.OVERWORLD, new BlockPos(0, 64, 0), 0.0f, 0.0f);
        private long gameTime;

        @Override
        public RespawnData getRespawnData() {
            return respawn;
        }

        @Override
        public long getGameTime() {
            return gameTime;
        }
    }
}
