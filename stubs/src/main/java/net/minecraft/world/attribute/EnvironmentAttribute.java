// Stand-in for Minecraft's EnvironmentAttribute: a named environment value with a default, read per position or per dimension.
package net.minecraft.world.attribute;

import java.util.function.DoubleFunction;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class EnvironmentAttribute<V> {
    public static final EnvironmentAttribute<Integer> SKY_COLOR = new EnvironmentAttribute<>(0x78A7FF, true, d -> (int) d);
    public static final EnvironmentAttribute<Integer> FOG_COLOR = new EnvironmentAttribute<>(0xC0D8FF, true, d -> (int) d);
    public static final EnvironmentAttribute<Float> CLOUD_HEIGHT = new EnvironmentAttribute<>(192.33F, false, d -> (float) d);

    private final V defaultValue;
    private final boolean positional;
    private final DoubleFunction<V> fromNumber;

    private EnvironmentAttribute(V defaultValue, boolean positional, DoubleFunction<V> fromNumber) {
        this.defaultValue = defaultValue;
        this.positional = positional;
        this.fromNumber = fromNumber;
    }

    public V defaultValue() {
        return defaultValue;
    }

    public boolean isPositional() {
        return positional;
    }

    public V fromNumber(double value) {
        return fromNumber.apply(value);
    }

    public static void bootstrap() {
        if (BuiltInRegistries.ENVIRONMENT_ATTRIBUTE.getValue(Identifier.withDefaultNamespace("sky_color")) != null) return;
        Registry.register(BuiltInRegistries.ENVIRONMENT_ATTRIBUTE, Identifier.withDefaultNamespace("sky_color"), SKY_COLOR);
        Registry.register(BuiltInRegistries.ENVIRONMENT_ATTRIBUTE, Identifier.withDefaultNamespace("fog_color"), FOG_COLOR);
        Registry.register(BuiltInRegistries.ENVIRONMENT_ATTRIBUTE, Identifier.withDefaultNamespace("cloud_height"), CLOUD_HEIGHT);
    }
}
