// Stand-in for Minecraft's DebugEntryPosition: the position lines of the debug screen, for the camera entity.
package net.minecraft.client.gui.components.debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

public class DebugEntryPosition {
	private static final Identifier GROUP = Identifier.withDefaultNamespace("position");

	public void display(DebugScreenDisplayer displayer, @Nullable Level level, @Nullable LevelChunk chunk) {
		Entity entity = Minecraft.getInstance().getCameraEntity();
		if (entity == null || level == null) {
			return;
		}
		int x = (int) Math.floor(entity.getX());
		int z = (int) Math.floor(entity.getZ());
		List<String> lines = new ArrayList<>();
		lines.add(String.format(Locale.ROOT, "XYZ: %.3f / %.5f / %.3f", entity.getX(), entity.getY(), entity.getZ()));
		lines.add(String.format(Locale.ROOT, "Block: %d %d %d [%d %d %d]", x, entity.getBlockY(), z, x & 15, entity.getBlockY() & 15, z & 15));
		lines.add(String.format(Locale.ROOT, "Chunk: %d %d %d [%s]", x >> 4, entity.getBlockY() >> 4, z >> 4,
				chunk == null ? "not loaded" : "loaded"));
		lines.add(level.dimension().identifier() + " Y range: " + level.getMinY() + ".." + (level.getMinY() + level.getHeight() - 1));
		displayer.addToGroup(GROUP, lines);
	}
}
