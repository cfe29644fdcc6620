// Stand-in for Minecraft's ChunkStatus: the ordered generation stages of a chunk.
package net.minecraft.world.level.chunk.status;

import java.util.ArrayList;
import java.util.List;

public class ChunkStatus {
	private static final List<ChunkStatus> STATUSES = new ArrayList<>();
	public static final ChunkStatus EMPTY = new ChunkStatus("empty");
	public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts");
	public static final ChunkStatus STRUCTURE_REFERENCES = new ChunkStatus("structure_references");
	public static final ChunkStatus BIOMES = new ChunkStatus("biomes");
	public static final ChunkStatus TERRAIN = new ChunkStatus("terrain");
	public static final ChunkStatus FEATURES = new ChunkStatus("features");
	public static final ChunkStatus LIGHT = new ChunkStatus("light");
	public static final ChunkStatus SPAWN = new ChunkStatus("spawn");
	public static final ChunkStatus FULL = new ChunkStatus("full");

	private final String name;
	private final int index;

	private ChunkStatus(String name) {
		this.name = name;
		this.index = STATUSES.size();
		STATUSES.add(this);
	}

	public static List<ChunkStatus> getStatusList() {
		return List.copyOf(STATUSES);
	}

	public String getName() {
		return name;
	}

	public boolean isOrAfter(ChunkStatus other) {
		return index >= other.index;
	}

	@Override
	public String toString() {
		return name;
	}
}
