// Stand-in for Minecraft's BiomeManager: block-position biome lookups over a quart-resolution biome source.
package net.minecraft.world.level.biome;
import net.minecraft.core.*;
public class BiomeManager {
	private final NoiseBiomeSource source;
	private final long seed;
	public BiomeManager(NoiseBiomeSource source, long seed) { this.source = source; this.seed = seed; }
	public BiomeManager withDifferentSource(NoiseBiomeSource source) { return new BiomeManager(source, seed); }
	public Holder<Biome> getBiome(BlockPos pos) {
		// This stub rounds straight down to the quart cell, while Minecraft picks a nearby cell by
		// seeded noise.
		return source.getNoiseBiome(QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(pos.getY()), QuartPos.fromBlock(pos.getZ()));
	}
	@FunctionalInterface public interface NoiseBiomeSource { Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ); }
}
