// Stand-in for Minecraft's ChunkGeneratorStructureState: a generator's seed, noise and structure sets, and where each set may start.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class ChunkGeneratorStructureState {
	private final RandomState randomState;
	private final long levelSeed;
	private final BlockPos origin;
	private final BiomeSource biomeSource;
	private final List<Holder<StructureSet>> possibleStructureSets;

	private ChunkGeneratorStructureState(RandomState randomState, long levelSeed, BlockPos origin, BiomeSource biomeSource,
			List<Holder<StructureSet>> possibleStructureSets) {
		this.randomState = randomState;
		this.levelSeed = levelSeed;
		this.origin = origin;
		this.biomeSource = biomeSource;
		this.possibleStructureSets = possibleStructureSets;
	}

	public static ChunkGeneratorStructureState createForFlat(RandomState randomState, long levelSeed, BlockPos origin, BiomeSource biomeSource,
			Stream<Holder<StructureSet>> structureSets) {
		return new ChunkGeneratorStructureState(randomState, levelSeed, origin, biomeSource, structureSets.toList());
	}

	public RandomState randomState() {
		return randomState;
	}

	public long getLevelSeed() {
		return levelSeed;
	}

	public List<Holder<StructureSet>> possibleStructureSets() {
		return possibleStructureSets;
	}

	public boolean isPlacementChunk(int setIndex, int chunkX, int chunkZ) {
		int spacing = Math.max(1, possibleStructureSets.get(setIndex).value().spacing());
		int cellX = Math.floorDiv(chunkX - (origin.getX() >> 4), spacing);
		int cellZ = Math.floorDiv(chunkZ - (origin.getZ() >> 4), spacing);
		long hash = levelSeed ^ cellX * 341873128712L ^ cellZ * 132897987541L ^ (setIndex + 1) * 0x9E3779B97F4A7C15L;
		hash = (hash ^ hash >>> 33) * 0xFF51AFD7ED558CCDL;
		hash ^= hash >>> 29;
		return chunkX - (origin.getX() >> 4) == cellX * spacing + Math.floorMod(hash, spacing)
				&& chunkZ - (origin.getZ() >> 4) == cellZ * spacing + Math.floorMod(hash >>> 32, spacing);
	}
}
