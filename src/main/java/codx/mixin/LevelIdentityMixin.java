/*
 * Rewrites the results of Level.dimension() and Level.dimensionType(). While the
 * BandIdentity.active flag is set, each vanilla result is passed to BandIdentity together with the
 * level, and whatever comes back replaces it.
 */
package codx.mixin;

import codx.customchunks.BandIdentity;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// Each band reports its own identity — `dimension()`, `dimensionType()` —
/// while `BandIdentity` is active; otherwise full passthrough.
@Mixin(Level.class)
public class LevelIdentityMixin {
	@ModifyReturnValue(method = "dimension", at = @At("RETURN"))
	private ResourceKey<Level> customchunks$band(ResourceKey<Level> real) {
		// The cast through Object is needed because Java does not see this mixin class as a Level.
		return BandIdentity.active ? BandIdentity.dimension((Level) (Object) this, real) : real;
	}

	@ModifyReturnValue(method = "dimensionType", at = @At("RETURN"))
	private DimensionType customchunks$bandType(DimensionType real) {
		return BandIdentity.active ? BandIdentity.type((Level) (Object) this, real) : real;
	}
}
