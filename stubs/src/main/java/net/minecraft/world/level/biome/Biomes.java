// Stand-in for Minecraft's Biomes: keys of the built-in biomes and their plain values.
package net.minecraft.world.level.biome;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeMap;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> THE_END = key("the_end");

    private Biomes() {
    }

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }

    public static Biome bootstrap(ResourceKey<Biome> key) {
        if (key.equals(NETHER_WASTES)) return new Biome(new EnvironmentAttributeMap(Map.of(EnvironmentAttribute.FOG_COLOR, 0x330808)));
        return new Biome(EnvironmentAttributeMap.EMPTY);
    }
}
