// Stand-in for Minecraft's NoiseGeneratorSettings: sea level, default blocks, vertical range and terrain shape of a noise generator.
package net.minecraft.world.level.levelgen;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
public record NoiseGeneratorSettings(int seaLevel, BlockState defaultBlock, BlockState defaultFluid, int minY, int height, NoiseRouter noiseRouter) {
	public static final ResourceKey<NoiseGeneratorSettings> OVERWORLD = key("overworld");
	public static final ResourceKey<NoiseGeneratorSettings> NETHER = key("nether");
	public static final ResourceKey<NoiseGeneratorSettings> END = key("end");
	private static ResourceKey<NoiseGeneratorSettings> key(String name) {
		return ResourceKey.create(Registries.NOISE_SETTINGS, Identifier.withDefaultNamespace(name));
	}
	public static NoiseGeneratorSettings bootstrap(ResourceKey<NoiseGeneratorSettings> key) {
		if (key.equals(NETHER))
			return new NoiseGeneratorSettings(32, Blocks.NETHERRACK.defaultBlockState(), Blocks.LAVA.defaultBlockState(), 0, 128, NoiseRouter.NETHER);
		if (key.equals(END))
			return new NoiseGeneratorSettings(0, Blocks.END_STONE.defaultBlockState(), Blocks.AIR.defaultBlockState(), 0, 128, NoiseRouter.END);
		// Any other key, such as amplified or caves, gets the overworld settings in this stub,
		// while Minecraft registers separate settings for each of these.
		return new NoiseGeneratorSettings(63, Blocks.STONE.defaultBlockState(), Blocks.WATER.defaultBlockState(), -64, 384, NoiseRouter.OVERWORLD);
	}
}
