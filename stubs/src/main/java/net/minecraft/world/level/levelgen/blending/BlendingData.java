// Stand-in for Minecraft's BlendingData: old-terrain data of a chunk (always absent here).
package net.minecraft.world.level.levelgen.blending;
public final class BlendingData {
	private BlendingData() {}
}
