package codx.mixin;

import codx.customchunks.PortalBands;
import codx.customchunks.StackLayout;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Decides per band whether fire may light a portal. */
@Mixin(BaseFireBlock.class)
public class BaseFireBlockMixin {
    @WrapOperation(method = {"onPlace", "isPortal"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/BaseFireBlock;inPortalDimension(Lnet/minecraft/world/level/Level;)Z"))
    private static boolean customchunks$band(Level level,
                                             Operation<Boolean> original, @Local(argsOnly = true) BlockPos pos) {
        // Levels without a stack layout keep vanilla behavior.
        if (StackLayout.of(level) == null) return original.call(level);
        // Otherwise the band at the fire's height decides.
        return PortalBands.canBeLit(level, pos.getY());
    }
}
