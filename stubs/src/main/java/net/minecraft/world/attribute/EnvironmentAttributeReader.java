// Stand-in for Minecraft's EnvironmentAttributeReader: reads attribute values for a dimension or a position.
package net.minecraft.world.attribute;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;
public interface EnvironmentAttributeReader {
	<V> V getDimensionValue(EnvironmentAttribute<V> attribute);
	<V> V getValue(EnvironmentAttribute<V> attribute, Vec3 pos, @Nullable SpatialAttributeInterpolator interpolator);
	default <V> V getValue(EnvironmentAttribute<V> attribute, Vec3 pos) { return getValue(attribute, pos, null); }
}
