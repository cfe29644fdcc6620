// Stand-in for Minecraft's LevelChunkSection: the block states of a 16x16x16 cube plus its 4x4x4 biomes.
package net.minecraft.world.level.chunk;
import java.util.Arrays;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;
public class LevelChunkSection {
	private final BlockState[] states = new BlockState[4096];
	private final @Nullable Holder<Biome>[] biomes;
	/**
	 * Only non-air blocks are counted; Minecraft also counts randomly ticking blocks and fluids.
	 */
	private int nonAirCount;
	@SuppressWarnings("unchecked") public LevelChunkSection(PalettedContainerFactory factory) {
		Arrays.fill(states, Blocks.AIR.defaultBlockState());
		biomes = new Holder[64];
		Arrays.fill(biomes, factory.defaultBiome());
	}
	public boolean hasOnlyAir() { return nonAirCount == 0; }
	public BlockState getBlockState(int x, int y, int z) { return states[y << 8 | z << 4 | x]; }
	public BlockState setBlockState(int x, int y, int z, BlockState state) {
		int i = y << 8 | z << 4 | x;
		BlockState old = states[i];
		states[i] = state;
		nonAirCount += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
		return old;
	}
	public @Nullable Holder<Biome> getNoiseBiome(int x, int y, int z) { return biomes[y << 4 | z << 2 | x]; }
	public void setBiome(int x, int y, int z, Holder<Biome> biome) { biomes[y << 4 | z << 2 | x] = biome; }
}
