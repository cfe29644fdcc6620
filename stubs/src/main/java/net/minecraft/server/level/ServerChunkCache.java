// Stand-in for Minecraft's ServerChunkCache: a server level's chunk source, chunk ticking and natural spawning.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LocalMobCapCalculator;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.jspecify.annotations.Nullable;

public class ServerChunkCache extends ChunkSource {
    private static final int PLAYER_TICK_RADIUS = 2;

    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final LevelLightEngine lightEngine;
    private final LongSet forced = new LongLinkedOpenHashSet();
    private NaturalSpawner.@Nullable SpawnState lastSpawnState;

    ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
        this.lightEngine = new LevelLightEngine(this, true, level.dimensionType().hasSkyLight());
        this.chunkMap = new ChunkMap(level, generator);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public @Nullable ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        return chunkMap.getChunk(x, z, status, create);
    }

    public boolean hasChunk(int x, int z) {
        return chunkMap.getChunk(x, z, ChunkStatus.FULL, false) != null;
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    public NaturalSpawner.@Nullable SpawnState getLastSpawnState() {
        return lastSpawnState;
    }

    void setChunkForced(int x, int z, boolean force) {
        if (force) {
            forced.add(ChunkPos.asLong(x, z));
        } else {
            forced.remove(ChunkPos.asLong(x, z));
        }
    }

    public void deactivateTicketsOnClosing() {
        forced.clear();
    }

    public void tick(BooleanSupplier hasTime, boolean tickChunks) {
        if (tickChunks) {
            tickChunks();
        }
    }

    // Forced chunks and those near players tick: random ticks, natural spawning, block entities.
    private void tickChunks() {
        List<LevelChunk> ticking = tickingChunks();
        NaturalSpawner.SpawnState state = NaturalSpawner.createState(level, ticking.size(), level.getAllEntities(),
            this::queryFullChunk, new LocalMobCapCalculator(chunkMap));
        lastSpawnState = state;
        List<MobCategory> categories = List.of(MobCategory.values());
        for (LevelChunk chunk : ticking) {
            level.tickChunk(chunk, level.randomTickSpeed());
            NaturalSpawner.spawnForChunk(level, chunk, state, categories);
            chunk.tickBlockEntities();
        }
    }

    private void queryFullChunk(long pos, Consumer<LevelChunk> consumer) {
        if (chunkMap.getChunk(ChunkPos.getX(pos), ChunkPos.getZ(pos), ChunkStatus.FULL, false) instanceof LevelChunk chunk) {
            consumer.accept(chunk);
        }
    }

    private List<LevelChunk> tickingChunks() {
        LongSet positions = new LongLinkedOpenHashSet(forced);
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (player.level() != level) {
                continue;
            }
            int px = ((int) Math.floor(player.getX())) >> 4;
            int pz = ((int) Math.floor(player.getZ())) >> 4;
            for (int dx = -PLAYER_TICK_RADIUS; dx <= PLAYER_TICK_RADIUS; dx++) {
                for (int dz = -PLAYER_TICK_RADIUS; dz <= PLAYER_TICK_RADIUS; dz++) {
                    positions.add(ChunkPos.asLong(px + dx, pz + dz));
                }
            }
        }
        List<LevelChunk> chunks = new ArrayList<>();
        for (long pos : positions) {
            chunks.add(level.getChunk(ChunkPos.getX(pos), ChunkPos.getZ(pos)));
        }
        return chunks;
    }
}
