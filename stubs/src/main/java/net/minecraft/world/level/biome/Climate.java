// Stand-in for Minecraft's Climate: the climate sampler handed to biome resolvers.
package net.minecraft.world.level.biome;
public final class Climate {
	private Climate() {}
	public record Sampler(long seed) {}
}
