// Stand-in for Minecraft's NoiseBasedChunkGenerator: plain seeded terrain for overworld, nether and end shapes.
package net.minecraft.world.level.levelgen;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import org.jspecify.annotations.Nullable;
public class NoiseBasedChunkGenerator extends ChunkGenerator {
	public static @Nullable Registry<NoiseGeneratorSettings> settingsLookup;
	/**
	 * A holder that is not a registry reference is written as the overworld id in this stub,
	 * unlike Minecraft, which writes such settings inline; decoding returns an error result while
	 * settingsLookup is still null.
	 */
	private static final Codec<Holder<NoiseGeneratorSettings>> SETTINGS_CODEC = Identifier.CODEC.comapFlatMap(
			id -> WorldgenBootstrap.lookup(settingsLookup, Registries.NOISE_SETTINGS, id), holder -> holder instanceof Holder.Reference<NoiseGeneratorSettings> reference
			? reference.key().identifier() : NoiseGeneratorSettings.OVERWORLD.identifier());
	public static final MapCodec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
			BiomeSource.CODEC.fieldOf("biome_source").forGetter(NoiseBasedChunkGenerator::getBiomeSource),
			SETTINGS_CODEC.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::generatorSettings)
	).apply(i, NoiseBasedChunkGenerator::new));
	private final Holder<NoiseGeneratorSettings> settings;
	public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
		super(biomeSource);
		this.settings = settings;
	}
	public Holder<NoiseGeneratorSettings> generatorSettings() { return settings; }
	@Override protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }
	/**
	 * Terrain comes from a fixed per-column rule over the RandomState noises in this stub, unlike
	 * Minecraft, which shapes terrain through density functions; overworld columns are solid up to
	 * one ground height, so they have no caves or overhangs.
	 */
	private BlockState[] column(int x, int z, RandomState random) {
		NoiseGeneratorSettings s = settings.value();
		int min = s.minY(), top = min + s.height() - 1, sea = s.seaLevel();
		BlockState air = Blocks.AIR.defaultBlockState(), dirt = Blocks.DIRT.defaultBlockState(), bedrock = Blocks.BEDROCK.defaultBlockState();
		BlockState[] column = new BlockState[s.height()];
		Arrays.fill(column, air);
		switch (s.noiseRouter()) {
			case OVERWORLD, NONE -> {
				int ground = surface(x, z, random);
				for (int y = min; y <= top; y++) column[y - min] = y == min ? bedrock : y <= ground - 4 ? s.defaultBlock() : y < ground ? dirt
						: y == ground ? (ground < sea - 1 ? dirt : Blocks.GRASS_BLOCK.defaultBlockState()) : y < sea ? s.defaultFluid() : air;
			}
			case NETHER -> {
				for (int y = min; y <= top; y++) column[y - min] = y == min || y == top ? bedrock
						: !(random.caves().getValue(x, y * 1.5, z) > 0.1 + (y - min < 8 || top - y < 8 ? 0.5 : 0.0)) ? s.defaultBlock() : y < sea ? s.defaultFluid() : air;
			}
			case END -> {
				double distance = Math.sqrt((double) x * x + (double) z * z), radius = 100 + 12 * random.island().getValue(x, 0, z);
				if (distance < radius) {
					int ground = 55 + (int) Math.round(5 * random.surface().getValue(x, 0, z)), bottom = ground - 4 - (int) (36 * (1 - distance / radius));
					for (int y = Math.max(bottom, min); y <= Math.min(ground, top); y++) column[y - min] = s.defaultBlock();
				} else if (distance > 1000) {
					// Outer islands: one to a 32-block cell, under 6 blocks off its middle with a radius of 8 or more, so each of its chunks holds a part.
					int cellX = Math.floorDiv(x, 32), cellZ = Math.floorDiv(z, 32);
					double size = random.island().getValue(cellX * 32, 64, cellZ * 32), r = 12 + 4 * size;
					double d = Math.hypot(x - (cellX * 32 + 16 + 4 * size), z - (cellZ * 32 + 16 - 4 * size));
					int ground = 50 + (int) Math.round(8 * size), bottom = ground - 2 - (int) (12 * (1 - d / r));
					if (d < r) for (int y = Math.max(bottom, min); y <= Math.min(ground, top); y++) column[y - min] = s.defaultBlock();
				}
			}
		}
		return column;
	}
	private static int surface(int x, int z, RandomState random) {
		double n = 0.75 * random.surface().getValue(x, 0, z) + 0.25 * random.detail().getValue(x, 0, z);
		n = Math.max(-1, Math.min(1, n * 1.6));
		return 58 + (int) Math.floor((n + 1) / 2 * 22);
	}
	@Override
	public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState, StructureManager structureManager, BiomeManager biomeManager, @Nullable WorldGenRegion region, Set<Holder<Biome>> possibleBiomes) {
		int minY = settings.value().minY(), x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
		BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
		for (int dx = 0; dx < 16; dx++) for (int dz = 0; dz < 16; dz++) {
			BlockState[] column = column(x0 + dx, z0 + dz, randomState);
			for (int i = 0; i < column.length; i++)
				if (!column[i].isAir() && !chunk.isOutsideBuildHeight(minY + i)) chunk.setBlockState(at.set(x0 + dx, minY + i, z0 + dz), column[i], 0);
		}
		return CompletableFuture.completedFuture(chunk);
	}
	private Random random(long seed, ChunkPos pos, long salt) {
		return new Random(seed ^ (pos.x() * 341873128712L + pos.z() * 132897987541L + salt));
	}
	/**
	 * After the base decoration, this stub places one extra default block on the surface in about
	 * one chunk in four, which Minecraft does not do; the chunk is picked by a random seeded from
	 * the world seed and chunk position.
	 */
	@Override public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
		super.applyBiomeDecoration(level, chunk, structureManager);
		NoiseGeneratorSettings s = settings.value();
		ChunkPos pos = chunk.getPos();
		Random random = random(level.getSeed(), pos, 1);
		if (random.nextInt(4) != 0) return;
		int x = (pos.x() << 4) + random.nextInt(16), z = (pos.z() << 4) + random.nextInt(16);
		int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
		if (y <= level.getMinY() || y >= s.minY() + s.height() || level.isOutsideBuildHeight(y)) return;
		level.setBlock(new BlockPos(x, y, z), s.defaultBlock(), 2);
	}
	/**
	 * This stub spawns at most one pig, standing on grass, in about one overworld chunk in ten,
	 * unlike Minecraft, which spawns the creatures each biome lists.
	 */
	@Override public void spawnOriginalMobs(WorldGenRegion region) {
		if (settings.value().noiseRouter() != NoiseRouter.OVERWORLD) return;
		ChunkPos pos = region.getCenter();
		Random random = random(region.getSeed(), pos, 2);
		if (random.nextInt(10) != 0) return;
		int x = (pos.x() << 4) + random.nextInt(16), z = (pos.z() << 4) + random.nextInt(16);
		int y = region.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
		if (region.isOutsideBuildHeight(y) || !region.getBlockState(new BlockPos(x, y - 1, z)).is(Blocks.GRASS_BLOCK)) return;
		Pig pig = EntityTypes.PIG.create(region.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
		if (pig == null) return;
		pig.setPos(x + 0.5, y, z + 0.5);
		region.addFreshEntity(pig);
	}
	@Override public int getGenDepth() { return settings.value().height(); }
	@Override public int getMinY() { return settings.value().minY(); }
	@Override public int getSeaLevel() { return settings.value().seaLevel(); }
	@Override public int getSpawnHeight(LevelHeightAccessor heightAccessor) {
		return Math.max(heightAccessor.getMinY(), Math.min(getSeaLevel() + 1, heightAccessor.getMaxY()));
	}
	@Override public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
		BlockState[] column = column(x, z, randomState);
		int minY = settings.value().minY();
		for (int i = column.length - 1; i >= 0; i--)
			if (type.isOpaque().test(column[i])) return minY + i + 1;
		return minY;
	}
	@Override public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState) {
		BlockState[] column = column(x, z, randomState), states = new BlockState[heightAccessor.getHeight()];
		int minY = settings.value().minY();
		for (int i = 0, y = heightAccessor.getMinY(); i < states.length; i++, y++)
			states[i] = y >= minY && y < minY + column.length ? column[y - minY] : Blocks.AIR.defaultBlockState();
		return new NoiseColumn(heightAccessor.getMinY(), states);
	}
	@Override public void addDebugScreenInfo(List<String> result, RandomState randomState, BlockPos feetPos, SamplerContext samplerContext) {
		result.add("Terrain " + settings.value().noiseRouter() + " ground Y "
				+ getBaseHeight(feetPos.getX(), feetPos.getZ(), Heightmap.Types.OCEAN_FLOOR_WG, LevelHeightAccessor.create(getMinY(), getGenDepth()), randomState));
	}
}
