// Stand-in for Minecraft's CardinalLighting: how much each block face is shaded by its direction.
package net.minecraft.world.level;

public record CardinalLighting(float down, float up, float northSouth, float eastWest) {
	public static final CardinalLighting DEFAULT = new CardinalLighting(0.5F, 1.0F, 0.8F, 0.6F);
	public static final CardinalLighting NETHER = new CardinalLighting(0.9F, 0.9F, 0.8F, 0.6F);

	public enum Type {
		DEFAULT,
		NETHER;

		public CardinalLighting get() {
			return this == NETHER ? CardinalLighting.NETHER : CardinalLighting.DEFAULT;
		}
	}
}
