// Stand-in for Minecraft's EndSpikeFeature: the ring of ten obsidian spikes around the End's centre.
package net.minecraft.world.level.levelgen.feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import net.minecraft.world.phys.AABB;

public class EndSpikeFeature {
	private static final int SPIKES = 10;
	private static final double RING_RADIUS = 42.0;

	public static List<EndSpike> getSpikesForLevel(long seed) {
		List<Integer> sizes = new ArrayList<>();
		for (int i = 0; i < SPIKES; i++) sizes.add(i);
		Collections.shuffle(sizes, new Random(seed));
		List<EndSpike> spikes = new ArrayList<>(SPIKES);
		for (int i = 0; i < SPIKES; i++) {
			double angle = 2.0 * (-Math.PI + Math.PI / SPIKES * i);
			int x = (int) Math.floor(RING_RADIUS * Math.cos(angle));
			int z = (int) Math.floor(RING_RADIUS * Math.sin(angle));
			int size = sizes.get(i);
			// No spike is caged in this stub, unlike Minecraft, which puts iron bars round the
			// tops of the spikes of size 1 and 2.
			spikes.add(new EndSpike(x, z, 2 + size / 3, 76 + size * 3));
		}
		return List.copyOf(spikes);
	}

	public static class EndSpike {
		private final int centerX;
		private final int centerZ;
		private final int radius;
		private final int height;

		public EndSpike(int centerX, int centerZ, int radius, int height) {
			this.centerX = centerX;
			this.centerZ = centerZ;
			this.radius = radius;
			this.height = height;
		}

		public int getCenterX() {
			return centerX;
		}

		public int getCenterZ() {
			return centerZ;
		}

		public int getHeight() {
			return height;
		}

		public AABB getTopBoundingBox() {
			return new AABB(centerX - radius, height, centerZ - radius, centerX + radius + 1, height + 4, centerZ + radius + 1);
		}
	}
}
