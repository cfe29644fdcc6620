package codx.mixin;

import codx.customchunks.StackLayout;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.advancements.predicates.LocationPredicate;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// A place in a band is in the band's dimension. The position decides, not the band context:
/// predicates are tested from outside any band, e.g. by advancements.
@Mixin(LocationPredicate.class)
public class LocationPredicateMixin {
	@WrapOperation(method = "matches", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;dimension()Lnet/minecraft/resources/ResourceKey;"))
	private ResourceKey<Level> customchunks$dimensionAt(ServerLevel level, Operation<ResourceKey<Level>> original, @Local(argsOnly = true, ordinal = 1) double y) {
		// Outside a stack, or between its bands, this is the level's own dimension.
		return StackLayout.dimensionAt(level, Mth.floor(y));
	}
}
