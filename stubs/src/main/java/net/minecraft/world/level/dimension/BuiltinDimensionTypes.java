// Stand-in for Minecraft's BuiltinDimensionTypes: keys and values of the vanilla dimension types.
package net.minecraft.world.level.dimension;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeMap;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.timeline.Timeline;

public final class BuiltinDimensionTypes {
    public static final ResourceKey<DimensionType> OVERWORLD = key("overworld");
    public static final ResourceKey<DimensionType> NETHER = key("the_nether");
    public static final ResourceKey<DimensionType> END = key("the_end");

    private BuiltinDimensionTypes() {
    }

    private static ResourceKey<DimensionType> key(String name) {
        return ResourceKey.create(Registries.DIMENSION_TYPE, Identifier.withDefaultNamespace(name));
    }

    public static DimensionType bootstrap(ResourceKey<DimensionType> key) {
        if (key.equals(NETHER)) {
            return new DimensionType(true, false, true, false, 8.0, 0, 256, 128, "#minecraft:infiniburn_nether", 0.1F,
                    new DimensionType.MonsterSettings(11, 15), DimensionType.Skybox.NONE, CardinalLighting.Type.NETHER,
                    attributes(0x000000, 0x330808), List.of(), Optional.empty());
        }
        if (key.equals(END)) {
            return new DimensionType(true, false, false, true, 1.0, 0, 256, 256, "#minecraft:infiniburn_end", 0.0F,
                    new DimensionType.MonsterSettings(0, 0), DimensionType.Skybox.END, CardinalLighting.Type.DEFAULT,
                    attributes(0x000000, 0xA080A0), List.of(), Optional.empty());
        }
        return new DimensionType(false, true, false, false, 1.0, -64, 384, 384, "#minecraft:infiniburn_overworld", 0.0F,
                new DimensionType.MonsterSettings(0, 0), DimensionType.Skybox.OVERWORLD, CardinalLighting.Type.DEFAULT,
                attributes(0x78A7FF, 0xC0D8FF), List.of(Timeline.DAY), Optional.of(Identifier.withDefaultNamespace("overworld")));
    }

    private static EnvironmentAttributeMap attributes(int sky, int fog) {
        return new EnvironmentAttributeMap(Map.of(EnvironmentAttribute.SKY_COLOR, sky, EnvironmentAttribute.FOG_COLOR, fog));
    }
}
