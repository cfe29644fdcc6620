// Stand-in for Minecraft's NoiseRouterData: the built-in noise routers.
package net.minecraft.world.level.levelgen;
public final class NoiseRouterData {
	private NoiseRouterData() {}
	public static NoiseRouter none() { return NoiseRouter.NONE; }
}
