// Stand-in for Minecraft's WeatherEffectRenderer: finds the rain columns around the camera from the heightmap.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.levelgen.Heightmap;

public class WeatherEffectRenderer {
	private static final int RADIUS = 5;
	private int columnsWithRain;
	private int lowestRainTop;

	/**
	 * Counts columns whether or not it is raining and ignores biome precipitation, both of which
	 * the game's renderer checks.
	 */
	public void render(ClientLevel level, Camera camera) {
		int cx = (int) Math.floor(camera.position().x);
		int cz = (int) Math.floor(camera.position().z);
		double eyeY = camera.position().y;
		int count = 0;
		int lowest = Integer.MAX_VALUE;
		for (int x = cx - RADIUS; x <= cx + RADIUS; x++) {
			for (int z = cz - RADIUS; z <= cz + RADIUS; z++) {
				int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
				if (top < eyeY + RADIUS) {
					count++;
				}
				lowest = Math.min(lowest, top);
			}
		}
		columnsWithRain = count;
		lowestRainTop = lowest;
	}

	public String describe() {
		return columnsWithRain + " rain columns, lowest rain top Y " + lowestRainTop;
	}
}
