// Stand-in for Minecraft's Minecraft: the client; each tick moves the camera, renders weather and prints a text screen.
package net.minecraft.client;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.debug.DebugEntryPosition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionCopy;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

import org.jspecify.annotations.Nullable;

public class Minecraft {
	private static Minecraft instance;
	public @Nullable ClientLevel level;
	public @Nullable LocalPlayer player;
	public MinecraftServer singleplayerServer;
	public final GameRenderer gameRenderer = new GameRenderer(this);
	private final WeatherEffectRenderer weatherEffectRenderer = new WeatherEffectRenderer();
	private final DebugEntryPosition debugEntryPosition = new DebugEntryPosition();
	private final PrintStream out;
	private long ticks;
	private String environment = "";

	public Minecraft(PrintStream out) {
		this.out = out;
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	/**
	 * Always the player in this stub; the game's client returns its own camera entity field, which
	 * can point at another entity, such as one a spectator views through.
	 */
	public @Nullable Entity getCameraEntity() {
		return player;
	}

	public void setLevel(ClientLevel level) {
		this.level = level;
		gameRenderer.lighting().updateLevel(level.dimensionType().cardinalLightType());
	}

	/**
	 * The game's tick runs the whole client; this one only moves the camera, renders weather and,
	 * on every 20th tick that advances game time, prints a text report.
	 */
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
		printEnvironment(level, camera);
	}

	// What the renderer reads at the camera and the debug screen's generator lines, printed when they change.
	private void printEnvironment(ClientLevel level, Entity camera) {
		StringBuilder positional = new StringBuilder("at camera:"), dimension = new StringBuilder("dimension:");
		for (EnvironmentAttribute<?> attribute : BuiltInRegistries.ENVIRONMENT_ATTRIBUTE) {
			Object value = attribute.isPositional() ? level.environmentAttributes().getValue(attribute, gameRenderer.mainCamera().position())
					: level.environmentAttributes().getDimensionValue(attribute);
			(attribute.isPositional() ? positional : dimension).append(' ').append(BuiltInRegistries.ENVIRONMENT_ATTRIBUTE.getKey(attribute).getPath())
					.append(' ').append(value instanceof Integer color ? String.format("#%06x", color) : value);
		}
		List<String> lines = new ArrayList<>(List.of(positional.toString(), dimension.toString(),
				"brightness factor at feet: " + level.getLightLevelDependentMagicValue(camera.blockPosition())));
		ServerLevel server = singleplayerServer.getLevel(level.dimension());
		server.getChunkSource().getGenerator().addDebugScreenInfo(lines, server.getChunkSource().chunkMap.randomState(), camera.blockPosition(),
				SamplerContext.builder().build());
		String text = "  " + String.join(System.lineSeparator() + "  ", lines);
		if (!text.equals(environment)) out.println(environment = text);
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
