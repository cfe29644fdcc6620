package codx.mixin;

import codx.customchunks.BandContext;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// A map made inside a band is a map of the band's dimension; item use already runs in the
/// user's band.
@Mixin(MapItem.class)
public class MapItemMixin {
	@WrapOperation(method = "create", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;dimension()Lnet/minecraft/resources/ResourceKey;"))
	private static ResourceKey<Level> customchunks$bandDimension(ServerLevel level, Operation<ResourceKey<Level>> original) {
		return BandContext.inBand(level) ? BandContext.dimension(level) : original.call(level);
	}
}
