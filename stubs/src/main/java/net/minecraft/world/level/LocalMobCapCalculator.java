// Stand-in for Minecraft's LocalMobCapCalculator: mob caps counted per player near the chunks mobs are in.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobCategory;

public class LocalMobCapCalculator {
	private final ChunkMap chunkMap;
	private final Map<ServerPlayer, Object2IntOpenHashMap<MobCategory>> counts = new HashMap<>();

	public LocalMobCapCalculator(ChunkMap chunkMap) {
		this.chunkMap = chunkMap;
	}

	/**
	 * The list is fetched from the chunk map on every call, while Minecraft caches it per chunk
	 * for the calculator's lifetime.
	 */
	private List<ServerPlayer> near(ChunkPos pos) {
		return chunkMap.getPlayersCloseForSpawning(pos);
	}

	public void addMob(ChunkPos pos, MobCategory category) {
		for (ServerPlayer player : near(pos)) {
			counts.computeIfAbsent(player, p -> new Object2IntOpenHashMap<>()).addTo(category, 1);
		}
	}

	public boolean canSpawn(MobCategory category, ChunkPos pos) {
		for (ServerPlayer player : near(pos)) {
			Object2IntOpenHashMap<MobCategory> mobs = counts.get(player);
			if (mobs == null || mobs.getInt(category) < category.getMaxInstancesPerChunk()) return true;
		}
		return false;
	}
}
