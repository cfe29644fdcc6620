// Stand-in for Minecraft's ChunkMap: a level's chunk holders and the synchronous generation pipeline.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.*;

import net.minecraft.core.registries.Registries;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.chunk.status.*;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.ticks.ProtoChunkTicks;

/**
 * Unlike Minecraft, generation runs synchronously on the calling thread, every chunk stays in
 * memory, and nothing is loaded from or saved to disk.
 */
public class ChunkMap {
	private static final List<ChunkStatus> STATUSES = ChunkStatus.getStatusList();

	private final ServerLevel level;
	private final ChunkGenerator generator;
	private final RandomState randomState;
	private final ChunkGeneratorStructureState structureState;
	private final StructureTemplateManager templates = new StructureTemplateManager();
	private final PalettedContainerFactory containers;
	private final Long2ObjectOpenHashMap<GenerationChunkHolder> holders = new Long2ObjectOpenHashMap<>();
	private int working;

	ChunkMap(ServerLevel level, ChunkGenerator generator) {
		this.level = level;
		this.generator = generator;
		var noises = level.registryAccess().lookupOrThrow(Registries.NOISE);
		this.randomState = generator instanceof NoiseBasedChunkGenerator noise ? RandomState.create(noises, level.getSeed(), noise.generatorSettings().value())
			: RandomState.create(noises, level.getSeed(), false, Blocks.STONE.defaultBlockState(), 63, NoiseRouterData.none());
		this.structureState = generator.createState(level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET), randomState, level.getSeed());
		this.containers = PalettedContainerFactory.create(level.registryAccess());
	}

	public RandomState randomState() { return randomState; }
	ChunkGeneratorStructureState generatorState() { return structureState; }
	public boolean hasWork() { return working > 0; }

	public List<ServerPlayer> getPlayersCloseForSpawning(ChunkPos pos) {
		List<ServerPlayer> near = new ArrayList<>();
		for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
			double dx = player.getX() - pos.getMinBlockX() - 8, dz = player.getZ() - pos.getMinBlockZ() - 8;
			// Spectators count here; Minecraft leaves them out.
			if (player.level() == level && dx * dx + dz * dz < 128 * 128) near.add(player);
		}
		return near;
	}

	// Brings the chunk through every status up to the one asked for, one step at a time.
	ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
		GenerationChunkHolder holder = holders.get(ChunkPos.asLong(x, z));
		if (!create && (holder == null || !holder.getPersistedStatus().isOrAfter(status))) return null;
		if (holder == null) {
			ChunkPos pos = new ChunkPos(x, z);
			holder = new GenerationChunkHolder(pos, new ProtoChunk(pos, UpgradeData.EMPTY, null, new ProtoChunkTicks<>(), new ProtoChunkTicks<>(), level, containers, null));
			holders.put(ChunkPos.asLong(x, z), holder);
		}
		while (!holder.getPersistedStatus().isOrAfter(status)) {
			working++;
			try {
				step(holder, STATUSES.get(STATUSES.indexOf(holder.getPersistedStatus()) + 1));
			} finally {
				working--;
			}
		}
		return holder.getLatestChunk();
	}

	private void step(GenerationChunkHolder holder, ChunkStatus next) {
		ChunkAccess chunk = holder.getLatestChunk();
		ChunkPos pos = holder.getPos();
		if (next == ChunkStatus.STRUCTURE_STARTS) {
			generator.createStructures(level.registryAccess(), structureState, level.structureManager(), chunk, templates, level.dimension());
		} else if (next == ChunkStatus.STRUCTURE_REFERENCES) {
			generator.createReferences(region(pos, next, 8, chunk), chunk);
		} else if (next == ChunkStatus.BIOMES) {
			generator.createBiomes(randomState, Blender.empty(), level.structureManager(), chunk).join();
		} else if (next == ChunkStatus.TERRAIN) {
			WorldGenRegion region = region(pos, next, 0, chunk);
			generator.buildTerrain(chunk, Blender.empty(), randomState, level.structureManager().forWorldGenRegion(region), region.getBiomeManager(), region,
				generator.getBiomeSource().possibleBiomes()).join();
		} else if (next == ChunkStatus.FEATURES) {
			WorldGenRegion region = region(pos, next, 1, chunk);
			generator.applyBiomeDecoration(region, chunk, level.structureManager().forWorldGenRegion(region));
		} else if (next == ChunkStatus.LIGHT) {
			level.getChunkSource().getLightEngine().lightChunk(chunk);
		} else if (next == ChunkStatus.SPAWN) {
			generator.spawnOriginalMobs(region(pos, next, 0, chunk));
		}
		if (chunk instanceof ProtoChunk proto) {
			proto.setPersistedStatus(next);
			if (next == ChunkStatus.FULL) {
				holder.advance(next, new LevelChunk(level, proto));
				return;
			}
		}
		holder.advance(next, chunk);
	}

	// A region over the chunk and its neighbours within range, the neighbours brought to the status before this step.
	private WorldGenRegion region(ChunkPos pos, ChunkStatus next, int range, ChunkAccess center) {
		ChunkStatus before = STATUSES.get(STATUSES.indexOf(next) - 1);
		return new WorldGenRegion(level, StaticCache2D.create(pos.x(), pos.z(), range, (x, z) -> {
			if (x != pos.x() || z != pos.z()) getChunk(x, z, before, true);
			return holders.get(ChunkPos.asLong(x, z));
		}), new ChunkStep(next), center);
	}
}
