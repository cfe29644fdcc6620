// Stand-in for Minecraft's ClientLevel: the client's copy of a level, holding the chunks the server sent.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.LevelData;

import org.jspecify.annotations.Nullable;

public class ClientLevel extends Level {
	private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
	private final LevelData levelData;
	/**
	 * The biome zoom seed is fixed at zero here; the game's client level uses the hashed seed the
	 * server sends when the player logs in.
	 */
	private final BiomeManager biomeManager = new BiomeManager(this::biomeAt, 0L);
	private final LevelLightEngine lightEngine;
	private EnvironmentAttributeSystem environmentAttributes;

	public ClientLevel(ResourceKey<Level> dimension, Holder<DimensionType> type, RegistryAccess registries, LevelData levelData) {
		super(dimension, type, registries, true);
		this.levelData = levelData;
		this.lightEngine = new LevelLightEngine(new LightChunkGetter() {
			@Override
			public @Nullable ChunkAccess getChunkForLighting(int x, int z) {
				return chunks.get(key(x, z));
			}

			@Override
			public BlockGetter getLevel() {
				return ClientLevel.this;
			}
		}, true, type.value().hasSkyLight());
	}

	private static long key(int x, int z) {
		return (long) x << 32 | (z & 0xFFFFFFFFL);
	}

	private @Nullable Holder<Biome> biomeAt(int quartX, int quartY, int quartZ) {
		return getChunk(quartX >> 2, quartZ >> 2).getNoiseBiome(quartX, quartY, quartZ);
	}

	public void receiveChunk(LevelChunk chunk) {
		chunks.put(key(chunk.getPos().x(), chunk.getPos().z()), chunk);
		// The client works out its own light for a chunk it receives.
		lightEngine.lightChunk(chunk);
	}

	@Override
	public boolean hasChunk(int x, int z) {
		return chunks.containsKey(key(x, z));
	}

	@Override
	public LevelChunk getChunk(int x, int z) {
		LevelChunk chunk = chunks.get(key(x, z));
		return chunk != null ? chunk : new LevelChunk(this, new ChunkPos(x, z));
	}

	@Override
	public LevelData getLevelData() {
		return levelData;
	}

	@Override
	public BiomeManager getBiomeManager() {
		return biomeManager;
	}

	@Override
	public LevelLightEngine getLightEngine() {
		return lightEngine;
	}

	@Override
	public boolean addFreshEntity(Entity entity) {
		return false;
	}

	public EnvironmentAttributeSystem environmentAttributes() {
		if (environmentAttributes == null) environmentAttributes = EnvironmentAttributeSystem.create(this);
		return environmentAttributes;
	}
}
