// Stand-in for Minecraft's LevelLightEngine: a level's light; sky light where the dimension has it, no block light sources here.
package net.minecraft.world.level.lighting;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.*;
import org.jspecify.annotations.Nullable;
public class LevelLightEngine {
	private final @Nullable SkyLightEngine skyEngine;
	public LevelLightEngine(LightChunkGetter chunkSource, boolean hasBlockLight, boolean hasSkyLight) {
		// hasBlockLight is ignored in this stub and block light always reads 0, whereas Minecraft
		// builds a block light engine when it is true.
		this.skyEngine = hasSkyLight ? new SkyLightEngine(chunkSource) : null;
	}
	public synchronized void checkBlock(BlockPos pos) { if (skyEngine != null) skyEngine.checkBlock(pos); }
	public synchronized void lightChunk(ChunkAccess chunk) {
		chunk.initializeLightSources();
		if (skyEngine == null) return;
		skyEngine.setLightEnabled(chunk.getPos(), true);
		skyEngine.propagateLightSources(chunk.getPos());
		skyEngine.runLightUpdates();
	}
	public synchronized int getBrightness(LightLayer layer, BlockPos pos) {
		if (layer != LightLayer.SKY || skyEngine == null) return 0;
		skyEngine.runLightUpdates();
		return skyEngine.getLightValue(pos);
	}
}
