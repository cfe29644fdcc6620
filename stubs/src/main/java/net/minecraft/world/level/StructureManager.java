// Stand-in for Minecraft's StructureManager: finds structure starts through the chunks of a level or region.
package net.minecraft.world.level;

import java.util.*;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.jspecify.annotations.Nullable;

public class StructureManager {
	private final LevelAccessor level;

	public StructureManager(LevelAccessor level) {
		this.level = level;
	}

	public StructureManager forWorldGenRegion(WorldGenRegion region) {
		// Any region is accepted here, while Minecraft throws an IllegalStateException when the
		// region belongs to another level.
		return new StructureManager(region);
	}

	public StructureStart getStructureWithPieceAt(int x, int y, int z, Structure structure) {
		ChunkAccess here = level.getChunk(x >> 4, z >> 4);
		StructureStart own = here.getStartForStructure(structure);
		if (hasPieceAt(own, x, y, z)) return own;
		for (long origin : here.getReferencesForStructure(structure)) {
			StructureStart start = level.getChunk(ChunkPos.getX(origin), ChunkPos.getZ(origin)).getStartForStructure(structure);
			if (hasPieceAt(start, x, y, z)) return start;
		}
		return StructureStart.INVALID_START;
	}

	// The starts the chunk holds references to, each read from its own chunk.
	public List<StructureStart> startsForStructure(ChunkPos pos) {
		List<StructureStart> starts = new ArrayList<>();
		level.getChunk(pos.x(), pos.z()).getAllReferences().forEach((structure, origins) -> {
			for (long origin : origins) {
				StructureStart start = level.getChunk(ChunkPos.getX(origin), ChunkPos.getZ(origin)).getStartForStructure(structure);
				if (start != null && start.isValid()) starts.add(start);
			}
		});
		return starts;
	}

	private static boolean hasPieceAt(@Nullable StructureStart start, int x, int y, int z) {
		if (start == null || !start.isValid()) return false;
		for (StructurePiece piece : start.getPieces()) {
			if (piece.getBoundingBox().isInside(x, y, z)) return true;
		}
		return false;
	}
}
