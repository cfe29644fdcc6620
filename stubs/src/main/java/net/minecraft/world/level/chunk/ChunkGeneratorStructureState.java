// Stand-in for Minecraft's ChunkGeneratorStructureState: a generator's seed, noise and structure sets, and where each set may start.
package net.minecraft.world.level.chunk;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.*;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
public record ChunkGeneratorStructureState(RandomState randomState, long levelSeed, BlockPos origin, BiomeSource biomeSource,
		List<Holder<StructureSet>> possibleStructureSets) {
	public static ChunkGeneratorStructureState createForFlat(RandomState randomState, long levelSeed, BlockPos origin, BiomeSource biomeSource,
			Stream<Holder<StructureSet>> structureSets) {
		return new ChunkGeneratorStructureState(randomState, levelSeed, origin, biomeSource, structureSets.toList());
	}
	public long getLevelSeed() { return levelSeed; }
	/**
	 * One chunk per spacing-sized cell comes from a hash of seed, cell and set index; Minecraft
	 * asks the set's own placement, with its salt and frequency.
	 */
	public boolean isPlacementChunk(int setIndex, int chunkX, int chunkZ) {
		int spacing = Math.max(1, possibleStructureSets.get(setIndex).value().spacing()), x = chunkX - (origin.getX() >> 4), z = chunkZ - (origin.getZ() >> 4);
		int cellX = Math.floorDiv(x, spacing), cellZ = Math.floorDiv(z, spacing);
		long hash = levelSeed ^ cellX * 341873128712L ^ cellZ * 132897987541L ^ (setIndex + 1) * 0x9E3779B97F4A7C15L;
		hash = (hash ^ hash >>> 33) * 0xFF51AFD7ED558CCDL;
		hash ^= hash >>> 29;
		return x == cellX * spacing + Math.floorMod(hash, spacing) && z == cellZ * spacing + Math.floorMod(hash >>> 32, spacing);
	}
}
