// Stand-in for Minecraft's Biome: a biome with the environment attributes it overrides.
package net.minecraft.world.level.biome;
import net.minecraft.world.attribute.EnvironmentAttributeMap;
public final class Biome {
	private final EnvironmentAttributeMap attributes;
	public Biome(EnvironmentAttributeMap attributes) { this.attributes = attributes; }
	public EnvironmentAttributeMap attributes() { return attributes; }
}
