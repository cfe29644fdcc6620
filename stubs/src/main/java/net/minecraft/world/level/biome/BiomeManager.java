// Stand-in for Minecraft's BiomeManager: block-position biome lookups over a quart-resolution biome source.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;

public class BiomeManager {
    private final NoiseBiomeSource source;
    private final long seed;

    public BiomeManager(NoiseBiomeSource source, long seed) {
        this.source = source;
        this.seed = seed;
    }

    public BiomeManager withDifferentSource(NoiseBiomeSource source) {
        return new BiomeManager(source, seed);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return getNoiseBiomeAtPosition(pos.getX(), pos.getY(), pos.getZ());
    }

    public Holder<Biome> getNoiseBiomeAtPosition(int x, int y, int z) {
        return source.getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z));
    }

    @FunctionalInterface
    public interface NoiseBiomeSource {
        Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);
    }
}
