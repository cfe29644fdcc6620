// Stand-in for Minecraft's LevelData: the world-wide state a level reads (spawn, time, rain).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface LevelData {
	RespawnData getRespawnData();

	long getGameTime();

	long getDayTime();

	void setDayTime(long time);

	void setRaining(boolean raining);

	float getRainLevel();

	record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
	}
}
