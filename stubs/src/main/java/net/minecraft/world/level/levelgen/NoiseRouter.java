// Stand-in for Minecraft's NoiseRouter: which terrain shape the noise drives.
package net.minecraft.world.level.levelgen;
public enum NoiseRouter {
	NONE, OVERWORLD, NETHER, END
}
