// Stand-in for Minecraft's LevelData: the world-wide state a level reads (spawn, time).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface LevelData {
	RespawnData getRespawnData();

	long getGameTime();

	record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
	}
}
