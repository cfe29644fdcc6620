// Stand-in for Minecraft's NaturalSpawner: counts mobs against their caps and spawns new ones in ticking chunks.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NaturalSpawner {
	private static final Logger LOGGER = LoggerFactory.getLogger(NaturalSpawner.class);
	private static final int MAGIC_NUMBER = 17 * 17;

	private NaturalSpawner() {}

	public static SpawnState createState(ServerLevel level, int spawnableChunkCount, Iterable<Entity> entities,
			ChunkGetter chunkGetter, LocalMobCapCalculator calculator) {
		Object2IntOpenHashMap<MobCategory> counts = new Object2IntOpenHashMap<>();
		for (Entity entity : entities) {
			if (entity instanceof Mob mob && (mob.isPersistenceRequired() || mob.requiresCustomPersistence())) continue;
			MobCategory category = entity.getType().getCategory();
			if (category == MobCategory.MISC) continue;
			chunkGetter.query(ChunkPos.pack(entity.blockPosition()), chunk -> {
				counts.addTo(category, 1);
				if (entity instanceof Mob) calculator.addMob(chunk.getPos(), category);
			});
		}
		return new SpawnState(spawnableChunkCount, counts, calculator);
	}

	public static void spawnForChunk(ServerLevel level, LevelChunk chunk, SpawnState state, List<MobCategory> categories) {
		for (MobCategory category : categories) {
			if (state.canSpawnForCategoryGlobal(category) && state.canSpawnForCategoryLocal(category, chunk.getPos())) {
				spawnCategoryForChunk(category, level, chunk, state);
			}
		}
	}

	private static void spawnCategoryForChunk(MobCategory category, ServerLevel level, LevelChunk chunk, SpawnState state) {
		EntityType<? extends Mob> type = typeFor(category);
		if (type == null) return;
		BlockPos pos = getRandomPosWithin(level, chunk);
		if (pos.getY() < level.getMinY() + 1) return;
		// Mobs spawn more than 24 and at most 128 blocks from the nearest player.
		double nearest = Double.MAX_VALUE;
		for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
			if (player.level() == level) nearest = Math.min(nearest, Mth.square(player.getX() - pos.getX() - 0.5) + Mth.square(player.getY() - pos.getY()) + Mth.square(player.getZ() - pos.getZ() - 0.5));
		}
		if (nearest <= 24 * 24 || nearest > 128 * 128) return;
		if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) return;
		var below = level.getBlockState(pos.below());
		if (!below.isSolid() || category == MobCategory.CREATURE && !below.is(Blocks.GRASS_BLOCK)) return;
		// Here a monster is refused only when block light is above zero, while Minecraft's monster
		// rules also weigh sky light against a random threshold.
		if (category == MobCategory.MONSTER && level.getBrightness(LightLayer.BLOCK, pos) > 0) return;
		// This stub places one mob per call, while Minecraft tries a group of several around the
		// chosen spot.
		Mob mob = type.create(level, EntitySpawnReason.NATURAL);
		if (mob == null) return;
		mob.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
		if (!level.addFreshEntity(mob)) return;
		state.afterSpawn(mob, chunk);
		// This stub logs each spawn at info level, which Minecraft's spawner does not do.
		LOGGER.info("Spawned {} at {}", mob.getType(), pos);
	}

	/**
	 * Here each category maps to one fixed type, while Minecraft picks from the biome's weighted
	 * spawn list.
	 */
	private static @Nullable EntityType<? extends Mob> typeFor(MobCategory category) {
		return switch (category) {
			case MONSTER -> EntityTypes.CREEPER;
			case CREATURE -> EntityTypes.PIG;
			default -> null;
		};
	}

	private static BlockPos getRandomPosWithin(Level level, LevelChunk chunk) {
		ChunkPos pos = chunk.getPos();
		int x = pos.getMinBlockX() + level.getRandom().nextInt(16);
		int z = pos.getMinBlockZ() + level.getRandom().nextInt(16);
		int top = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15) + 1;
		return new BlockPos(x, Mth.randomBetweenInclusive(level.getRandom(), level.getMinY(), top), z);
	}

	@FunctionalInterface
	public interface ChunkGetter {
		void query(long chunkPos, Consumer<LevelChunk> consumer);
	}

	public static class SpawnState {
		private final int spawnableChunkCount;
		private final Object2IntOpenHashMap<MobCategory> mobCategoryCounts;
		private final LocalMobCapCalculator localMobCapCalculator;

		SpawnState(int spawnableChunkCount, Object2IntOpenHashMap<MobCategory> mobCategoryCounts, LocalMobCapCalculator localMobCapCalculator) {
			this.spawnableChunkCount = spawnableChunkCount;
			this.mobCategoryCounts = mobCategoryCounts;
			this.localMobCapCalculator = localMobCapCalculator;
		}

		public boolean canSpawnForCategoryGlobal(MobCategory category) {
			return mobCategoryCounts.getInt(category) < category.getMaxInstancesPerChunk() * spawnableChunkCount / MAGIC_NUMBER;
		}

		public boolean canSpawnForCategoryLocal(MobCategory category, ChunkPos pos) {
			return localMobCapCalculator.canSpawn(category, pos);
		}

		public void afterSpawn(Mob mob, ChunkAccess chunk) {
			MobCategory category = mob.getType().getCategory();
			mobCategoryCounts.addTo(category, 1);
			localMobCapCalculator.addMob(chunk.getPos(), category);
		}
	}
}
