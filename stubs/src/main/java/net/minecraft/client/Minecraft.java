// Stand-in for Minecraft's Minecraft: the client; each tick moves the camera, renders weather and prints a text screen.
package net.minecraft.client;

import java.io.PrintStream;

import net.minecraft.client.gui.components.debug.DebugEntryPosition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionCopy;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jspecify.annotations.Nullable;

public class Minecraft {
	private static Minecraft instance;
	public @Nullable ClientLevel level;
	public @Nullable LocalPlayer player;
	public final GameRenderer gameRenderer = new GameRenderer(this);
	private final WeatherEffectRenderer weatherEffectRenderer = new WeatherEffectRenderer();
	private final DebugEntryPosition debugEntryPosition = new DebugEntryPosition();
	private final PrintStream out;
	private long ticks;

	public Minecraft(PrintStream out) {
		this.out = out;
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public @Nullable Entity getCameraEntity() {
		return player;
	}

	public void setLevel(ClientLevel level) {
		this.level = level;
		gameRenderer.lighting().updateLevel(level.dimensionType().cardinalLightType());
	}

	public void runTick(boolean advanceGameTime) {
		gameRenderer.tick();
		if (level == null || getCameraEntity() == null) {
			return;
		}
		weatherEffectRenderer.render(level, gameRenderer.mainCamera());
		if (advanceGameTime && ticks++ % 20 == 0) {
			printScreen(level, getCameraEntity());
		}
	}

	private void printScreen(ClientLevel level, Entity camera) {
		int sx = (int) Math.floor(camera.getX()) >> 4;
		int sy = camera.getBlockY() >> 4;
		int sz = (int) Math.floor(camera.getZ()) >> 4;
		SectionCopy[] copies = new SectionCopy[27];
		for (int i = 0; i < 27; i++) {
			copies[i] = new SectionCopy(section(level, sx - 1 + i % 3, sy - 1 + i / 9, sz - 1 + i / 3 % 3));
		}
		RenderSectionRegion region = new RenderSectionRegion(level, sx - 1, sy - 1, sz - 1, copies);
		out.println("== tick " + (ticks - 1) + " | " + level.dimension().identifier()
				+ " | lighting " + gameRenderer.lighting().type() + " | region " + region.cardinalLighting());
		out.println("  weather: " + weatherEffectRenderer.describe());
		LevelChunk chunk = level.hasChunk(sx, sz) ? level.getChunk(sx, sz) : null;
		debugEntryPosition.display((group, lines) -> lines.forEach(line -> out.println("  " + line)), level, chunk);
	}

	private static @Nullable LevelChunkSection section(ClientLevel level, int x, int y, int z) {
		if (!level.hasChunk(x, z)) {
			return null;
		}
		LevelChunk chunk = level.getChunk(x, z);
		int index = chunk.getSectionIndex(y << 4);
		return index >= 0 && index < chunk.getSections().length ? chunk.getSection(index) : null;
	}
}
