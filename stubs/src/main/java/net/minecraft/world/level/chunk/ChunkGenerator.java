// Stand-in for Minecraft's ChunkGenerator: fills chunks stage by stage; its codec dispatches on "type".
package net.minecraft.world.level.chunk;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.*;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.*;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import org.jspecify.annotations.Nullable;
public abstract class ChunkGenerator {
	public static final Codec<ChunkGenerator> CODEC = BuiltInRegistries.CHUNK_GENERATOR.byNameCodec()
			.<ChunkGenerator>dispatch("type", ChunkGenerator::codec, codec -> codec);
	protected final BiomeSource biomeSource;
	public ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }
	protected abstract MapCodec<? extends ChunkGenerator> codec();
	public BiomeSource getBiomeSource() { return biomeSource; }
	public void validate() {}
	public BlockPos getOrigin(RandomState randomState) { return new BlockPos(0, getSeaLevel(), 0); }
	public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> structureSets, RandomState randomState, long seed) {
		return ChunkGeneratorStructureState.createForFlat(randomState, seed, getOrigin(randomState), biomeSource,
				structureSets.listElements().map(set -> (Holder<StructureSet>) set));
	}
	public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState state, StructureManager structureManager,
			ChunkAccess chunk, StructureTemplateManager templates, ResourceKey<Level> level) {
		ChunkPos pos = chunk.getPos();
		RandomState randomState = state.randomState();
		for (int i = 0; i < state.possibleStructureSets().size(); i++) {
			if (!state.isPlacementChunk(i, pos.x(), pos.z())) continue;
			for (Holder<Structure> holder : state.possibleStructureSets().get(i).value().structures()) {
				Structure structure = holder.value();
				var stub = structure.findValidGenerationPoint(new Structure.GenerationContext(registryAccess, this, biomeSource,
						randomState.createClimateSampler(SamplerContext.builder().build()), randomState, templates, state.getLevelSeed(), pos, chunk, structure.biomes()::contains));
				if (stub.isEmpty()) continue;
				BlockPos at = stub.get().position();
				chunk.setStartForStructure(structure, new StructureStart(structure, pos, 0, new PiecesContainer(List.of(new PoolElementStructurePiece(
						new BoundingBox(at.getX() - 4, at.getY(), at.getZ() - 4, at.getX() + 4, at.getY() + 8, at.getZ() + 4))))));
				break;
			}
		}
	}
	public @Nullable Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> wanted, BlockPos pos,
			int maxSearchRadius, boolean createReference) {
		Map<Structure, Holder<Structure>> holders = new HashMap<>();
		for (Holder<Structure> holder : wanted) holders.put(holder.value(), holder);
		int centerX = pos.getX() >> 4, centerZ = pos.getZ() >> 4;
		for (int ring = 0; ring <= maxSearchRadius; ring++) {
			Pair<BlockPos, Holder<Structure>> best = null;
			double bestDistance = Double.MAX_VALUE;
			for (int x = centerX - ring; x <= centerX + ring; x++) for (int z = centerZ - ring; z <= centerZ + ring; z++) {
				ChunkAccess chunk = Math.max(Math.abs(x - centerX), Math.abs(z - centerZ)) == ring ? level.getChunk(x, z, ChunkStatus.STRUCTURE_STARTS, false) : null;
				if (chunk != null) for (Map.Entry<Structure, StructureStart> entry : chunk.getAllStarts().entrySet()) {
					Holder<Structure> holder = holders.get(entry.getKey());
					if (holder == null || !entry.getValue().isValid()) continue;
					BlockPos found = new BlockPos(chunk.getPos().getMinBlockX(), entry.getValue().getBoundingBox().minY(), chunk.getPos().getMinBlockZ());
					double distance = found.distSqr(pos.atY(found.getY()));
					if (distance < bestDistance) { best = Pair.of(found, holder); bestDistance = distance; }
				}
			}
			if (best != null) return best;
		}
		return null;
	}
	public CompletableFuture<ChunkAccess> createBiomes(RandomState randomState, Blender blender, StructureManager structureManager, ChunkAccess chunk) {
		chunk.fillBiomesFromNoise(biomeSource.createResolver(randomState.createClimateSampler(SamplerContext.builder().build())));
		return CompletableFuture.completedFuture(chunk);
	}
	public abstract CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
			StructureManager structureManager, BiomeManager biomeManager, @Nullable WorldGenRegion region, Set<Holder<Biome>> possibleBiomes);
	public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {}
	public abstract void spawnOriginalMobs(WorldGenRegion region);
	public abstract int getGenDepth();
	public abstract int getMinY();
	public abstract int getSeaLevel();
	public int getSpawnHeight(LevelHeightAccessor heightAccessor) { return Math.max(getSeaLevel() + 1, heightAccessor.getMinY()); }
	public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState);
	public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState);
	public abstract void addDebugScreenInfo(List<String> result, RandomState randomState, BlockPos feetPos, SamplerContext samplerContext);
}
