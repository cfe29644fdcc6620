// Stand-in for Minecraft's Structure: a structure kind, placeable at the surface of a chunk whose biome it allows.
package net.minecraft.world.level.levelgen.structure;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
public class Structure {
	private final HolderSet<Biome> biomes;
	public Structure(HolderSet<Biome> biomes) { this.biomes = biomes; }
	public HolderSet<Biome> biomes() { return biomes; }
	public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
		int x = context.chunkPos().getMinBlockX() + 8, z = context.chunkPos().getMinBlockZ() + 8;
		int y = context.chunkGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
		Holder<Biome> biome = context.biomeSource().createResolver(context.sampler())
				.getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z));
		if (y <= context.heightAccessor().getMinY() || !context.validBiome().test(biome)) return Optional.empty();
		return Optional.of(new GenerationStub(new BlockPos(x, y, z)));
	}
	public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
			Climate.Sampler sampler, RandomState randomState, StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {}
	public record GenerationStub(BlockPos position) {}
}
