// Stand-in for Minecraft's EnvironmentAttribute: a named environment value with a default, read per position or per dimension.
package net.minecraft.world.attribute;
import java.util.function.DoubleFunction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.WorldgenBootstrap;
/**
 * Only three attributes exist in this stub, each value built from a plain double by fromNumber,
 * whereas Minecraft defines many more environment attributes.
 */
public final class EnvironmentAttribute<V> {
	public static final EnvironmentAttribute<Integer> SKY_COLOR = new EnvironmentAttribute<>(0x78A7FF, true, d -> (int) d);
	public static final EnvironmentAttribute<Integer> FOG_COLOR = new EnvironmentAttribute<>(0xC0D8FF, true, d -> (int) d);
	public static final EnvironmentAttribute<Float> SKY_LIGHT_LEVEL = new EnvironmentAttribute<>(0.0F, false, d -> (float) d);
	private final V defaultValue;
	private final boolean positional;
	private final DoubleFunction<V> fromNumber;
	private EnvironmentAttribute(V defaultValue, boolean positional, DoubleFunction<V> fromNumber) {
		this.defaultValue = defaultValue;
		this.positional = positional;
		this.fromNumber = fromNumber;
	}
	public V defaultValue() { return defaultValue; }
	public boolean isPositional() { return positional; }
	public V fromNumber(double value) { return fromNumber.apply(value); }
	public static void bootstrap() {
		WorldgenBootstrap.register(BuiltInRegistries.ENVIRONMENT_ATTRIBUTE, "sky_color", SKY_COLOR);
		WorldgenBootstrap.register(BuiltInRegistries.ENVIRONMENT_ATTRIBUTE, "fog_color", FOG_COLOR);
		WorldgenBootstrap.register(BuiltInRegistries.ENVIRONMENT_ATTRIBUTE, "sky_light_level", SKY_LIGHT_LEVEL);
	}
}
