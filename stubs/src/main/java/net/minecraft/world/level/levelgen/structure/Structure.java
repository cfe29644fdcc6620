// Stand-in for Minecraft's Structure: a structure kind, the biomes it starts in and the pieces it lays out from a chunk's middle.
package net.minecraft.world.level.levelgen.structure;
import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.level.levelgen.structure.pools.*;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
public class Structure {
	// Jigsaw: rooms on the ground joined by junctions; stronghold: rooms 40 blocks underground; fortress: a bridge on the first floor above the lava sea.
	public enum Kind { JIGSAW, STRONGHOLD, FORTRESS }
	private final HolderSet<Biome> biomes;
	private final Kind kind;
	private final BlockState block;
	public Structure(HolderSet<Biome> biomes, Kind kind, BlockState block) {
		this.biomes = biomes;
		this.kind = kind;
		this.block = block;
	}
	public HolderSet<Biome> biomes() { return biomes; }
	public BlockState block() { return block; }
	/**
	 * Every kind in this stub is a fixed layout of plain boxes around the chunk's middle block;
	 * the template manager, registry access and seed in the context go unused, whereas Minecraft
	 * builds each structure's pieces with that structure type's own generator.
	 */
	public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
		int x = context.chunkPos().getMinBlockX() + 8, z = context.chunkPos().getMinBlockZ() + 8;
		ChunkGenerator generator = context.chunkGenerator();
		LevelHeightAccessor height = context.heightAccessor();
		int ground = generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, height, context.randomState()), y = ground;
		if (kind == Kind.STRONGHOLD) y = ground - 40;
		if (kind == Kind.FORTRESS) {
			NoiseColumn column = generator.getBaseColumn(x, z, height, context.randomState());
			y = generator.getSeaLevel() + 1;
			while (y < height.getMaxY() - 16 && (column.getBlock(y - 1).isAir() || !column.getBlock(y).isAir())) y++;
			if (y >= height.getMaxY() - 16) return Optional.empty();
		}
		Holder<Biome> biome = context.biomeSource().createResolver(context.sampler())
				.getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z));
		if (ground <= height.getMinY() || y <= height.getMinY() || !context.validBiome().test(biome)) return Optional.empty();
		List<StructurePiece> pieces = new ArrayList<>();
		if (kind == Kind.FORTRESS) {
			// A fortress in this stub is two crossing 41-block boxes, not Minecraft's bridge built
			// up piece by piece.
			pieces.add(new PoolElementStructurePiece(new BoundingBox(x - 20, y, z - 2, x + 20, y + 5, z + 2)));
			pieces.add(new PoolElementStructurePiece(new BoundingBox(x - 2, y, z - 20, x + 2, y + 5, z + 20)));
		} else {
			int bottom = kind == Kind.JIGSAW ? y : y - 1;
			PoolElementStructurePiece centre = new PoolElementStructurePiece(new BoundingBox(x - 4, bottom, z - 4, x + 4, bottom + 6, z + 4));
			pieces.add(centre);
			for (int side = -1; side <= 1; side += 2) {
				int sideX = x + side * 14, sideGround = generator.getBaseHeight(sideX, z, Heightmap.Types.WORLD_SURFACE_WG, height, context.randomState());
				int sideBottom = kind == Kind.JIGSAW ? sideGround : bottom;
				pieces.add(new PoolElementStructurePiece(new BoundingBox(sideX - 4, sideBottom, z - 3, sideX + 4, sideBottom + 5, z + 3)));
				// The junction sits on the centre piece's side, at its ground, and tells how far the next piece's ground lies.
				if (kind == Kind.JIGSAW) centre.junctions.add(new JigsawJunction(x + side * 5, y, z, sideGround - y, StructureTemplatePool.Projection.TERRAIN_MATCHING));
			}
		}
		return Optional.of(new GenerationStub(new BlockPos(x, y, z), pieces));
	}
	public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
			Climate.Sampler sampler, RandomState randomState, StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {}
	public record GenerationStub(BlockPos position, List<StructurePiece> pieces) {}
}
