// Stand-in for Minecraft's StructureCheck: answers whether a structure may start in a chunk.
package net.minecraft.world.level.levelgen.structure;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.*;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
public class StructureCheck {
	private final RegistryAccess registryAccess;
	private final StructureTemplateManager structureTemplateManager;
	private final ChunkGenerator chunkGenerator;
	private final long seed;
	private final RandomState randomState;
	private final LevelHeightAccessor heightAccessor;
	public StructureCheck(RegistryAccess registryAccess, StructureTemplateManager structureTemplateManager, ChunkGenerator chunkGenerator,
			long seed, RandomState randomState, LevelHeightAccessor heightAccessor) {
		this.registryAccess = registryAccess;
		this.structureTemplateManager = structureTemplateManager;
		this.chunkGenerator = chunkGenerator;
		this.seed = seed;
		this.randomState = randomState;
		this.heightAccessor = heightAccessor;
	}
	/**
	 * Each call reruns findValidGenerationPoint from scratch; nothing is cached per chunk, unlike
	 * Minecraft's StructureCheck, which keeps the results of earlier checks.
	 */
	public boolean canCreateStructure(ChunkPos chunkPos, Structure structure) {
		Structure.GenerationContext context = new Structure.GenerationContext(registryAccess, chunkGenerator, chunkGenerator.getBiomeSource(),
				randomState.createClimateSampler(SamplerContext.builder().enableCaches().build()), randomState, structureTemplateManager,
				seed, chunkPos, heightAccessor, structure.biomes()::contains);
		return structure.findValidGenerationPoint(context).isPresent();
	}
}
