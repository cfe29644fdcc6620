// Stand-in for Minecraft's RenderSectionRegion: the sections a mesh is built from, with the level's face shading.
package net.minecraft.client.renderer.chunk;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.CardinalLighting;

/**
 * Answers no block, light or tint lookups, which the game's region provides for mesh building.
 */
public class RenderSectionRegion {
	private final int minSectionX;
	private final int minSectionY;
	private final int minSectionZ;
	private final SectionCopy[] sections;
	private final CardinalLighting cardinalLighting;

	public RenderSectionRegion(ClientLevel level, int minSectionX, int minSectionY, int minSectionZ, SectionCopy[] sections) {
		this.minSectionX = minSectionX;
		this.minSectionY = minSectionY;
		this.minSectionZ = minSectionZ;
		this.sections = sections;
		this.cardinalLighting = level.dimensionType().cardinalLightType().get();
	}

	public CardinalLighting cardinalLighting() {
		return cardinalLighting;
	}
}
