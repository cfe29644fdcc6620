/*
 * Reads Level's dimension field directly through a Mixin accessor.
 */
package codx.mixin;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Level.class)
public interface LevelAccess {
	/**
	 * Reading the field bypasses the dimension() override in LevelIdentityMixin.
	 */
	@Accessor("dimension")
	ResourceKey<Level> customchunks$dimension();
}
