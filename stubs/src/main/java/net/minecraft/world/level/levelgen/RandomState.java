// Stand-in for Minecraft's RandomState: the seed-derived noises a generator samples.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    private final long seed;
    private final NormalNoise surface;
    private final NormalNoise detail;
    private final NormalNoise caves;
    private final NormalNoise island;

    private RandomState(long seed) {
        this.seed = seed;
        this.surface = new NormalNoise(seed * 31 + 1, 64);
        this.detail = new NormalNoise(seed * 31 + 2, 16);
        this.caves = new NormalNoise(seed * 31 + 3, 20);
        this.island = new NormalNoise(seed * 31 + 4, 32);
    }

    public static RandomState create(HolderGetter<NormalNoise> noises, long seed, NoiseGeneratorSettings settings) {
        return create(noises, seed, false, settings.defaultBlock(), settings.seaLevel(), settings.noiseRouter());
    }

    public static RandomState create(HolderGetter<NormalNoise> noises, long seed, boolean legacyRandomSource,
                                     BlockState defaultBlock, int seaLevel, NoiseRouter router) {
        return new RandomState(seed);
    }

    public Climate.Sampler createClimateSampler(SamplerContext context) {
        return new Climate.Sampler(seed);
    }

    public NormalNoise surface() {
        return surface;
    }

    public NormalNoise detail() {
        return detail;
    }

    public NormalNoise caves() {
        return caves;
    }

    public NormalNoise island() {
        return island;
    }
}
