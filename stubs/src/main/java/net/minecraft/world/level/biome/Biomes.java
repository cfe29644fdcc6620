// Stand-in for Minecraft's Biomes: keys of the built-in biomes and their plain values.
package net.minecraft.world.level.biome;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.world.attribute.*;
public final class Biomes {
	public static final ResourceKey<Biome> PLAINS = key("plains"), NETHER_WASTES = key("nether_wastes"), THE_END = key("the_end");
	private Biomes() {}
	private static ResourceKey<Biome> key(String name) { return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name)); }
	public static Biome bootstrap(ResourceKey<Biome> key) {
		// Every biome except nether wastes gets no attributes here, whereas Minecraft's biomes
		// also set values such as sky color.
		return new Biome(key.equals(NETHER_WASTES) ? new EnvironmentAttributeMap(Map.of(EnvironmentAttribute.FOG_COLOR, 0x330808)) : EnvironmentAttributeMap.EMPTY);
	}
}
