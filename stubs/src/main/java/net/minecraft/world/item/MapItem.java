// Stand-in for Minecraft's MapItem: makes filled maps and finds the data behind them.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import org.jspecify.annotations.Nullable;

public class MapItem {
	private static final SavedDataType<List<MapItemSavedData>> MAPS = new SavedDataType<>("maps", ArrayList::new);

	public static ItemStack create(ServerLevel level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
		List<MapItemSavedData> maps = maps(level);
		maps.add(MapItemSavedData.createFresh(x, z, scale, trackingPosition, unlimitedTracking, level.dimension()));
		return new ItemStack("minecraft:filled_map", 1, maps.size() - 1);
	}

	public static @Nullable MapItemSavedData getSavedData(ItemStack stack, Level level) {
		// Any level that is not a ServerLevel gives null in this stub, while Minecraft also finds
		// map data on a client level.
		if (!(level instanceof ServerLevel server) || stack.mapId() < 0) return null;
		List<MapItemSavedData> maps = maps(server);
		return stack.mapId() < maps.size() ? maps.get(stack.mapId()) : null;
	}

	private static List<MapItemSavedData> maps(ServerLevel level) {
		ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
		return (overworld == null ? level : overworld).getDataStorage().computeIfAbsent(MAPS);
	}
}
