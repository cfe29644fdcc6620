// Stand-in for Minecraft's ServerChunkCache: a server level's chunk source, chunk ticking and natural spawning.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.*;

import java.util.*;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.*;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ServerChunkCache extends ChunkSource {
	public final ChunkMap chunkMap;
	private final ServerLevel level;
	private final ChunkGenerator generator;
	private final LevelLightEngine lightEngine;
	private final LongSet forced = new LongLinkedOpenHashSet();
	private NaturalSpawner.SpawnState lastSpawnState;

	ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
		this.level = level;
		this.generator = generator;
		this.lightEngine = new LevelLightEngine(this, true, level.dimensionType().hasSkyLight());
		this.chunkMap = new ChunkMap(level, generator);
	}

	public ChunkGenerator getGenerator() { return generator; }
	public ChunkGeneratorStructureState getGeneratorState() { return chunkMap.generatorState(); }
	public ServerLevel getLevel() { return level; }
	public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) { return chunkMap.getChunk(x, z, status, create); }
	public boolean hasChunk(int x, int z) { return chunkMap.getChunk(x, z, ChunkStatus.FULL, false) != null; }
	public LevelLightEngine getLightEngine() { return lightEngine; }
	public NaturalSpawner.SpawnState getLastSpawnState() { return lastSpawnState; }
	public void deactivateTicketsOnClosing() { forced.clear(); }

	void setChunkForced(int x, int z, boolean force) {
		if (force) forced.add(ChunkPos.asLong(x, z));
		else forced.remove(ChunkPos.asLong(x, z));
	}

	// Forced chunks and the 5x5 chunks around each player tick: random ticks, natural spawning, block entities.
	public void tick(BooleanSupplier hasTime, boolean tickChunks) {
		if (!tickChunks) return;
		LongSet positions = new LongLinkedOpenHashSet(forced);
		for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
			if (player.level() != level) continue;
			BlockPos at = player.blockPosition();
			for (int dx = -2; dx <= 2; dx++) {
				for (int dz = -2; dz <= 2; dz++) positions.add(ChunkPos.asLong((at.getX() >> 4) + dx, (at.getZ() >> 4) + dz));
			}
		}
		List<LevelChunk> ticking = new ArrayList<>();
		for (long pos : positions) ticking.add(level.getChunk(ChunkPos.getX(pos), ChunkPos.getZ(pos)));
		lastSpawnState = NaturalSpawner.createState(level, ticking.size(), level.getAllEntities(), (pos, consumer) -> {
			if (chunkMap.getChunk(ChunkPos.getX(pos), ChunkPos.getZ(pos), ChunkStatus.FULL, false) instanceof LevelChunk chunk) consumer.accept(chunk);
		}, new LocalMobCapCalculator(chunkMap));
		for (LevelChunk chunk : ticking) {
			// Fixed at 3 here; Minecraft reads the randomTickSpeed game rule, whose default is 3.
			level.tickChunk(chunk, 3);
			// All categories every tick regardless of game rules; Minecraft spawns persistent ones
			// such as animals only every 400 ticks.
			NaturalSpawner.spawnForChunk(level, chunk, lastSpawnState, List.of(MobCategory.values()));
			chunk.tickBlockEntities();
		}
	}
}
