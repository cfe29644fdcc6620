// Stand-in for Minecraft's ChunkMap: a level's chunk holders and the synchronous generation pipeline.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseRouterData;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.ticks.ProtoChunkTicks;

import org.jspecify.annotations.Nullable;

public class ChunkMap {
    private static final List<ChunkStatus> STATUSES = ChunkStatus.getStatusList();
    private static final int SPAWN_RANGE_BLOCKS = 128;

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState structureState;
    private final StructureTemplateManager templates = new StructureTemplateManager();
    private final PalettedContainerFactory containers;
    private final Long2ObjectMap<GenerationChunkHolder> holders = new Long2ObjectLinkedOpenHashMap<>();
    private int working;

    ChunkMap(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
        long seed = level.getSeed();
        var noises = level.registryAccess().lookupOrThrow(Registries.NOISE);
        this.randomState = generator instanceof NoiseBasedChunkGenerator noise
            ? RandomState.create(noises, seed, noise.generatorSettings().value())
            : RandomState.create(noises, seed, false, Blocks.STONE.defaultBlockState(), 63, NoiseRouterData.none());
        this.structureState = generator.createState(level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET), randomState, seed);
        this.containers = PalettedContainerFactory.create(level.registryAccess());
    }

    public RandomState randomState() {
        return randomState;
    }

    public boolean hasWork() {
        return working > 0;
    }

    public List<ServerPlayer> getPlayersCloseForSpawning(ChunkPos pos) {
        List<ServerPlayer> near = new ArrayList<>();
        double cx = pos.getMinBlockX() + 8;
        double cz = pos.getMinBlockZ() + 8;
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            double dx = player.getX() - cx;
            double dz = player.getZ() - cz;
            if (player.level() == level && dx * dx + dz * dz < SPAWN_RANGE_BLOCKS * SPAWN_RANGE_BLOCKS) {
                near.add(player);
            }
        }
        return near;
    }

    @Nullable GenerationChunkHolder holder(int x, int z) {
        return holders.get(ChunkPos.asLong(x, z));
    }

    @Nullable ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        GenerationChunkHolder holder = holder(x, z);
        if (holder == null) {
            if (!create) {
                return null;
            }
            ChunkPos pos = new ChunkPos(x, z);
            holder = new GenerationChunkHolder(pos, new ProtoChunk(pos, UpgradeData.EMPTY, null, new ProtoChunkTicks<>(),
                new ProtoChunkTicks<>(), level, containers, null));
            holders.put(ChunkPos.asLong(x, z), holder);
        }
        if (!holder.getPersistedStatus().isOrAfter(status)) {
            if (!create) {
                return null;
            }
            generate(holder, status);
        }
        return holder.getLatestChunk();
    }

    // Brings the holder's chunk through every status up to target, one step at a time.
    private void generate(GenerationChunkHolder holder, ChunkStatus target) {
        while (!holder.getPersistedStatus().isOrAfter(target)) {
            ChunkStatus next = STATUSES.get(STATUSES.indexOf(holder.getPersistedStatus()) + 1);
            working++;
            try {
                step(holder, next);
            } finally {
                working--;
            }
        }
    }

    private void step(GenerationChunkHolder holder, ChunkStatus next) {
        ChunkAccess chunk = holder.getLatestChunk();
        ChunkPos pos = holder.getPos();
        if (next == ChunkStatus.STRUCTURE_STARTS) {
            generator.createStructures(level.registryAccess(), structureState, level.structureManager(), chunk, templates, level.dimension());
        } else if (next == ChunkStatus.BIOMES) {
            generator.createBiomes(randomState, Blender.empty(), level.structureManager(), chunk).join();
        } else if (next == ChunkStatus.TERRAIN) {
            WorldGenRegion region = region(pos, next, 0, chunk);
            generator.buildTerrain(chunk, Blender.empty(), randomState, level.structureManager().forWorldGenRegion(region),
                region.getBiomeManager(), region, generator.getBiomeSource().possibleBiomes()).join();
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
                LevelChunk full = new LevelChunk(level, proto);
                holder.advance(next, full);
                for (Entity entity : proto.getEntities()) {
                    level.addFreshEntity(entity);
                }
                return;
            }
        }
        holder.advance(next, chunk);
    }

    // A region over the chunk and its neighbours within range, the neighbours brought to the status before this step.
    private WorldGenRegion region(ChunkPos pos, ChunkStatus next, int range, ChunkAccess center) {
        ChunkStatus before = STATUSES.get(STATUSES.indexOf(next) - 1);
        StaticCache2D<GenerationChunkHolder> cache = StaticCache2D.create(pos.x(), pos.z(), range, (x, z) -> {
            if (x != pos.x() || z != pos.z()) {
                getChunk(x, z, before, true);
            }
            return holder(x, z);
        });
        return new WorldGenRegion(level, cache, new ChunkStep(next), center);
    }

    List<LevelChunk> fullChunks() {
        List<LevelChunk> chunks = new ArrayList<>();
        for (GenerationChunkHolder holder : holders.values()) {
            if (holder.getLatestChunk() instanceof LevelChunk chunk) {
                chunks.add(chunk);
            }
        }
        return chunks;
    }
}
