// Stand-in for Minecraft's LevelReader: a readable level with chunks, heights, light and a dimension type.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;

public interface LevelReader extends BlockGetter {
	DimensionType dimensionType();

	ChunkAccess getChunk(int x, int z);

	boolean hasChunk(int x, int z);

	int getHeight(Heightmap.Types type, int x, int z);

	BiomeManager getBiomeManager();

	LevelLightEngine getLightEngine();

	default int getBrightness(LightLayer layer, BlockPos pos) {
		return getLightEngine().getBrightness(layer, pos);
	}

	default float getLightLevelDependentMagicValue(BlockPos pos) {
		// Sky light is used as stored here, while Minecraft first subtracts the level's sky
		// darkening, so night lowers the result.
		float light = Math.max(getBrightness(LightLayer.SKY, pos), getBrightness(LightLayer.BLOCK, pos)) / 15.0F;
		float curve = light / (4.0F - 3.0F * light);
		float ambient = this.dimensionType().ambientLight();
		return curve + ambient * (1.0F - curve);
	}
}
