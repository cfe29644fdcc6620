/*
 * Gives mixin code direct access to the attribute builder's internal map from each environment
 * attribute to its list of layers; the map itself is returned, so callers can regroup or append
 * entries in place.
 */
package codx.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeLayer;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the builder's per-attribute layers for re-grouping. */
@Mixin(EnvironmentAttributeSystem.Builder.class)
public interface AttributeBuilderAccess {
    @Accessor("layersByAttribute")
    Map<EnvironmentAttribute<?>, List<EnvironmentAttributeLayer<?>>> customchunks$layers();
}
