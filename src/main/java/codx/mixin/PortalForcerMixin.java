package codx.mixin;

import codx.customchunks.Band;
import codx.customchunks.PortalBands;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.portal.PortalForcer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// While a portal placement aims at a band, the exit search and the portal it builds keep to the
/// band's rows: a portal in another band is not an exit, and no frame reaches into a gap.
@Mixin(PortalForcer.class)
public class PortalForcerMixin {
	@WrapOperation(method = {"findClosestPortalPosition", "createPortal"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;getMinY()I"))
	private int customchunks$bandFloor(ServerLevel level, Operation<Integer> original) {
		Band band = PortalBands.target();
		return band == null ? original.call(level) : band.minY();
	}

	@WrapOperation(method = {"findClosestPortalPosition", "createPortal"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;getHeight()I"))
	private int customchunks$bandHeight(ServerLevel level, Operation<Integer> original) {
		Band band = PortalBands.target();
		return band == null ? original.call(level) : band.height();
	}
}
