// Stand-in for Minecraft's GameRenderer: keeps the camera on the camera entity and owns the level lighting.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Lighting;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public class GameRenderer {
	private final Minecraft minecraft;
	private final Lighting lighting = new Lighting();
	private final Camera mainCamera = new Camera();

	public GameRenderer(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public void tick() {
		Entity entity = minecraft.getCameraEntity();
		if (entity != null) {
			mainCamera.setup(entity);
		}
	}

	public Camera mainCamera() {
		return mainCamera;
	}

	public Lighting lighting() {
		return lighting;
	}
}
