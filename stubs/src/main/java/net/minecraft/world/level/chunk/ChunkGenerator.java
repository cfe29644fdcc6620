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
import net.minecraft.world.level.block.Blocks;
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
	/**
	 * Every generator here builds the flat-world form of the state over all structure sets; in
	 * Minecraft the base class builds the normal form, and only the flat generator overrides it.
	 */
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
			// A set's structures are tried in listed order, and the first to find a point wins;
			// Minecraft picks among them at random by weight.
			for (Holder<Structure> holder : state.possibleStructureSets().get(i).value().structures()) {
				Structure structure = holder.value();
				var stub = structure.findValidGenerationPoint(new Structure.GenerationContext(registryAccess, this, biomeSource,
						randomState.createClimateSampler(SamplerContext.builder().build()), randomState, templates, state.getLevelSeed(), pos, chunk, structure.biomes()::contains));
				if (stub.isEmpty()) continue;
				// The start always gets 0 references here; Minecraft counts the references already
				// stored for that structure.
				chunk.setStartForStructure(structure, new StructureStart(structure, pos, 0, new PiecesContainer(stub.get().pieces())));
				break;
			}
		}
	}
	// Every chunk within 8 whose start's box covers this chunk gets a reference to the start's chunk.
	public void createReferences(WorldGenLevel level, ChunkAccess chunk) {
		ChunkPos pos = chunk.getPos();
		for (int x = pos.x() - 8; x <= pos.x() + 8; x++) for (int z = pos.z() - 8; z <= pos.z() + 8; z++) {
			for (StructureStart start : level.getChunk(x, z).getAllStarts().values()) {
				BoundingBox box = start.getBoundingBox();
				if (start.isValid() && box.minX() <= pos.getMaxBlockX() && box.maxX() >= pos.getMinBlockX() && box.minZ() <= pos.getMaxBlockZ() && box.maxZ() >= pos.getMinBlockZ())
					chunk.addReferenceForStructure(start.getStructure(), ChunkPos.asLong(x, z));
			}
		}
	}
	// Candidates from the placements of the sets holding a wanted structure, nearest first, each judged by the level's structure check;
	// the answer at the height of the state's origin.
	public @Nullable Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> wanted, BlockPos pos,
			int maxSearchRadius, boolean createReference) {
		// createReference is ignored in this stub; Minecraft adds a reference to the start it
		// finds.
		ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
		List<Pair<BlockPos, Holder<Structure>>> candidates = new ArrayList<>();
		int centerX = pos.getX() >> 4, centerZ = pos.getZ() >> 4;
		for (int i = 0; i < state.possibleStructureSets().size(); i++) {
			for (Holder<Structure> holder : state.possibleStructureSets().get(i).value().structures()) {
				if (!wanted.contains(holder)) continue;
				for (int x = centerX - maxSearchRadius; x <= centerX + maxSearchRadius; x++) for (int z = centerZ - maxSearchRadius; z <= centerZ + maxSearchRadius; z++)
					if (state.isPlacementChunk(i, x, z)) candidates.add(Pair.of(new BlockPos(x << 4, state.origin().getY(), z << 4), holder));
			}
		}
		candidates.sort(Comparator.comparingDouble(candidate -> candidate.getFirst().distSqr(pos.atY(candidate.getFirst().getY()))));
		for (Pair<BlockPos, Holder<Structure>> candidate : candidates) {
			ChunkPos chunkPos = new ChunkPos(candidate.getFirst().getX() >> 4, candidate.getFirst().getZ() >> 4);
			if (level.getStructureCheck().canCreateStructure(chunkPos, candidate.getSecond().value())) return candidate;
		}
		return null;
	}
	/**
	 * The future comes back already complete and the blender is unused; Minecraft fills biomes on
	 * a background executor and through the blender.
	 */
	public CompletableFuture<ChunkAccess> createBiomes(RandomState randomState, Blender blender, StructureManager structureManager, ChunkAccess chunk) {
		chunk.fillBiomesFromNoise(biomeSource.createResolver(randomState.createClimateSampler(SamplerContext.builder().build())));
		return CompletableFuture.completedFuture(chunk);
	}
	public abstract CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
			StructureManager structureManager, BiomeManager biomeManager, @Nullable WorldGenRegion region, Set<Holder<Biome>> possibleBiomes);
	// The pieces of the starts reaching the chunk, as hollow boxes of their structure's block, within the chunk.
	public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
		// No biome features are placed here; Minecraft's decoration step places them and lets each
		// piece build itself.
		ChunkPos pos = chunk.getPos();
		for (StructureStart start : structureManager.startsForStructure(pos)) for (StructurePiece piece : start.getPieces()) {
			BoundingBox box = piece.getBoundingBox();
			for (int x = Math.max(box.minX(), pos.getMinBlockX()); x <= Math.min(box.maxX(), pos.getMaxBlockX()); x++)
				for (int z = Math.max(box.minZ(), pos.getMinBlockZ()); z <= Math.min(box.maxZ(), pos.getMaxBlockZ()); z++)
					for (int y = box.minY(); y <= box.maxY(); y++) {
						boolean wall = x == box.minX() || x == box.maxX() || y == box.minY() || y == box.maxY() || z == box.minZ() || z == box.maxZ();
						if (!level.isOutsideBuildHeight(y)) level.setBlock(new BlockPos(x, y, z), wall ? start.getStructure().block() : Blocks.AIR.defaultBlockState(), 2);
					}
		}
	}
	public abstract void spawnOriginalMobs(WorldGenRegion region);
	public abstract int getGenDepth();
	public abstract int getMinY();
	public abstract int getSeaLevel();
	public int getSpawnHeight(LevelHeightAccessor heightAccessor) { return Math.max(getSeaLevel() + 1, heightAccessor.getMinY()); }
	public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState);
	public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState);
	public abstract void addDebugScreenInfo(List<String> result, RandomState randomState, BlockPos feetPos, SamplerContext samplerContext);
}
