// Stand-in for Minecraft's EnvironmentAttributeLayer: one step that changes an attribute's value.
package net.minecraft.world.attribute;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;
public sealed interface EnvironmentAttributeLayer<V>
		permits EnvironmentAttributeLayer.Constant, EnvironmentAttributeLayer.TimeBased, EnvironmentAttributeLayer.Positional {
	@FunctionalInterface non-sealed interface Constant<V> extends EnvironmentAttributeLayer<V> { V applyConstant(V base); }
	@FunctionalInterface non-sealed interface TimeBased<V> extends EnvironmentAttributeLayer<V> { V applyTimeBased(V base, int time); }
	@FunctionalInterface non-sealed interface Positional<V> extends EnvironmentAttributeLayer<V> {
		V applyPositional(V base, Vec3 pos, @Nullable SpatialAttributeInterpolator weights);
	}
}
