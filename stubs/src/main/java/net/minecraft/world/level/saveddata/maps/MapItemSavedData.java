// Stand-in for Minecraft's MapItemSavedData: what a filled map shows: its centre, scale and dimension.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Holds only a map's centre, scale, tracking flags and dimension. The game's class also keeps a
 * locked flag, the map's colour data and its decorations.
 */
public class MapItemSavedData {
	public final int centerX;
	public final int centerZ;
	public final byte scale;
	public final boolean trackingPosition;
	public final boolean unlimitedTracking;
	public final ResourceKey<Level> dimension;

	private MapItemSavedData(int centerX, int centerZ, byte scale, boolean trackingPosition, boolean unlimitedTracking,
							 ResourceKey<Level> dimension) {
		this.centerX = centerX;
		this.centerZ = centerZ;
		this.scale = scale;
		this.trackingPosition = trackingPosition;
		this.unlimitedTracking = unlimitedTracking;
		this.dimension = dimension;
	}

	public static MapItemSavedData createFresh(int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking,
											   ResourceKey<Level> dimension) {
		int size = 128 << scale;
		int centerX = Math.floorDiv(x + 64, size) * size + size / 2 - 64;
		int centerZ = Math.floorDiv(z + 64, size) * size + size / 2 - 64;
		return new MapItemSavedData(centerX, centerZ, scale, trackingPosition, unlimitedTracking, dimension);
	}
}
