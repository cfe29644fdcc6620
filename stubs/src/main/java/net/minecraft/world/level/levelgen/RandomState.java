// Stand-in for Minecraft's RandomState: the seed-derived noises a generator samples.
package net.minecraft.world.level.levelgen;
import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
public record RandomState(long seed, NormalNoise surface, NormalNoise detail, NormalNoise caves, NormalNoise island) {
	public static RandomState create(HolderGetter<NormalNoise> noises, long seed, NoiseGeneratorSettings settings) {
		return create(noises, seed, false, settings.defaultBlock(), settings.seaLevel(), settings.noiseRouter());
	}
	public static RandomState create(HolderGetter<NormalNoise> noises, long seed, boolean legacyRandomSource, BlockState defaultBlock, int seaLevel, NoiseRouter router) {
		// Every argument but the seed is ignored in this stub, unlike Minecraft, which builds its
		// noises from the given noise parameters and the settings.
		return new RandomState(seed, new NormalNoise(seed * 31 + 1, 64), new NormalNoise(seed * 31 + 2, 16), new NormalNoise(seed * 31 + 3, 20), new NormalNoise(seed * 31 + 4, 32));
	}
	public Climate.Sampler createClimateSampler(SamplerContext context) { return new Climate.Sampler(seed); }
}
