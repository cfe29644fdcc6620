// Stand-in for Minecraft's NoiseBasedChunkGenerator: plain seeded terrain for overworld, nether and end shapes.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

import org.jspecify.annotations.Nullable;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public static @Nullable Registry<NoiseGeneratorSettings> settingsLookup;

    private static final Codec<Holder<NoiseGeneratorSettings>> SETTINGS_CODEC = Identifier.CODEC.comapFlatMap(id -> {
        ResourceKey<NoiseGeneratorSettings> key = ResourceKey.create(Registries.NOISE_SETTINGS, id);
        Registry<NoiseGeneratorSettings> registry = settingsLookup;
        if (registry == null) return DataResult.error(() -> "no noise settings registry to look up " + id);
        return registry.get(key).<DataResult<Holder<NoiseGeneratorSettings>>>map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "unknown noise settings " + id));
    }, holder -> holder instanceof Holder.Reference<NoiseGeneratorSettings> reference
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

    public Holder<NoiseGeneratorSettings> generatorSettings() {
        return settings;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    private BlockState[] column(int x, int z, RandomState random) {
        NoiseGeneratorSettings s = settings.value();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState[] column = new BlockState[s.height()];
        Arrays.fill(column, air);
        int top = s.minY() + s.height() - 1;
        switch (s.noiseRouter()) {
            case OVERWORLD, NONE -> {
                int ground = surface(x, z, random);
                for (int y = s.minY(); y <= top; y++) {
                    BlockState state;
                    if (y == s.minY()) state = Blocks.BEDROCK.defaultBlockState();
                    else if (y <= ground - 4) state = s.defaultBlock();
                    else if (y < ground) state = Blocks.DIRT.defaultBlockState();
                    else if (y == ground) state = ground < s.seaLevel() - 1 ? Blocks.DIRT.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
                    else if (y < s.seaLevel()) state = s.defaultFluid();
                    else state = air;
                    column[y - s.minY()] = state;
                }
            }
            case NETHER -> {
                for (int y = s.minY(); y <= top; y++) {
                    BlockState state;
                    if (y == s.minY() || y == top) state = Blocks.BEDROCK.defaultBlockState();
                    else {
                        double edge = y - s.minY() < 8 || top - y < 8 ? 0.5 : 0.0;
                        boolean open = random.caves().getValue(x, y * 1.5, z) > 0.1 + edge;
                        state = !open ? s.defaultBlock() : y < s.seaLevel() ? s.defaultFluid() : air;
                    }
                    column[y - s.minY()] = state;
                }
            }
            case END -> {
                double distance = Math.sqrt((double) x * x + (double) z * z);
                double radius = 100 + 12 * random.island().getValue(x, 0, z);
                if (distance < radius) {
                    int ground = 55 + (int) Math.round(5 * random.surface().getValue(x, 0, z));
                    int bottom = ground - 4 - (int) (36 * (1 - distance / radius));
                    for (int y = Math.max(bottom, s.minY()); y <= Math.min(ground, top); y++) column[y - s.minY()] = s.defaultBlock();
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
        NoiseGeneratorSettings s = settings.value();
        ChunkPos pos = chunk.getPos();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = (pos.x() << 4) + dx, z = (pos.z() << 4) + dz;
                BlockState[] column = column(x, z, randomState);
                for (int i = 0; i < column.length; i++) {
                    int y = s.minY() + i;
                    if (column[i].isAir() || chunk.isOutsideBuildHeight(y)) continue;
                    chunk.setBlockState(at.set(x, y, z), column[i], 0);
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    private Random random(long seed, ChunkPos pos, long salt) {
        return new Random(seed ^ (pos.x() * 341873128712L + pos.z() * 132897987541L + salt));
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        NoiseGeneratorSettings s = settings.value();
        ChunkPos pos = chunk.getPos();
        Random random = random(level.getSeed(), pos, 1);
        if (random.nextInt(4) != 0) return;
        int x = (pos.x() << 4) + random.nextInt(16), z = (pos.z() << 4) + random.nextInt(16);
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
        if (y <= level.getMinY() || y >= s.minY() + s.height() || level.isOutsideBuildHeight(y)) return;
        level.setBlock(new BlockPos(x, y, z), s.defaultBlock(), 2);
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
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

    @Override
    public int getGenDepth() {
        return settings.value().height();
    }

    @Override
    public int getMinY() {
        return settings.value().minY();
    }

    @Override
    public int getSeaLevel() {
        return settings.value().seaLevel();
    }

    @Override
    public int getSpawnHeight(LevelHeightAccessor heightAccessor) {
        return Math.max(heightAccessor.getMinY(), Math.min(getSeaLevel() + 1, heightAccessor.getMaxY()));
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        BlockState[] column = column(x, z, randomState);
        int minY = settings.value().minY();
        for (int i = column.length - 1; i >= 0; i--)
            if (type.isOpaque().test(column[i])) return minY + i + 1;
        return minY;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState) {
        BlockState[] column = column(x, z, randomState);
        int minY = settings.value().minY();
        BlockState[] states = new BlockState[heightAccessor.getHeight()];
        for (int i = 0; i < states.length; i++) {
            int y = heightAccessor.getMinY() + i;
            states[i] = y >= minY && y < minY + column.length ? column[y - minY] : Blocks.AIR.defaultBlockState();
        }
        return new NoiseColumn(heightAccessor.getMinY(), states);
    }

    @Override
    public void addDebugScreenInfo(List<String> result, RandomState randomState, BlockPos feetPos, SamplerContext samplerContext) {
        result.add("Terrain " + settings.value().noiseRouter() + " ground Y "
                + getBaseHeight(feetPos.getX(), feetPos.getZ(), Heightmap.Types.OCEAN_FLOOR_WG, LevelHeightAccessor.create(getMinY(), getGenDepth()), randomState));
    }
}
