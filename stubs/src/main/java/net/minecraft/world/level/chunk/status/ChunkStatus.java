// Stand-in for Minecraft's ChunkStatus: the ordered generation stages of a chunk.
package net.minecraft.world.level.chunk.status;
import java.util.*;
public class ChunkStatus {
	private static final List<ChunkStatus> STATUSES = new ArrayList<>();
	/**
	 * Nine stages; Minecraft's list also has noise, surface, carvers and initialize_light, and no
	 * terrain stage.
	 */
	public static final ChunkStatus EMPTY = new ChunkStatus("empty"), STRUCTURE_STARTS = new ChunkStatus("structure_starts"),
			STRUCTURE_REFERENCES = new ChunkStatus("structure_references"), BIOMES = new ChunkStatus("biomes"),
			TERRAIN = new ChunkStatus("terrain"), FEATURES = new ChunkStatus("features"), LIGHT = new ChunkStatus("light"),
			SPAWN = new ChunkStatus("spawn"), FULL = new ChunkStatus("full");
	private final String name;
	private final int index = STATUSES.size();
	private ChunkStatus(String name) { this.name = name; STATUSES.add(this); }
	public static List<ChunkStatus> getStatusList() { return List.copyOf(STATUSES); }
	public String getName() { return name; }
	public boolean isOrAfter(ChunkStatus other) { return index >= other.index; }
	@Override public String toString() { return name; }
}
