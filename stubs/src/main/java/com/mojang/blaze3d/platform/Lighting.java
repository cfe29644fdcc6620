// Stand-in for Minecraft's Lighting: the cardinal (directional) shading the renderer applies to faces.
package com.mojang.blaze3d.platform;

import net.minecraft.world.level.CardinalLighting;

import org.jspecify.annotations.Nullable;

public class Lighting {
	private CardinalLighting.@Nullable Type type;

	public void updateLevel(CardinalLighting.Type type) {
		this.type = type;
	}

	public CardinalLighting.@Nullable Type type() {
		return type;
	}
}
