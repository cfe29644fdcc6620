package codx.mixin;

import codx.customchunks.DragonBands;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** Reads the surface, and its own altitude, from the dragon's band rather than the whole level. */
@Mixin(EnderDragon.class)
public class EnderDragonMixin {
    /** Reads the surface within the dragon's band. */
    @WrapOperation(method = {"findClosestNode", "getHeadLookVector"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getHeightmapPos(Lnet/minecraft/world/level/levelgen/Heightmap$Types;Lnet/minecraft/core/BlockPos;)Lnet/minecraft/core/BlockPos;"))
    private BlockPos customchunks$surface(Level level, Heightmap.Types type, BlockPos pos,
                                          Operation<BlockPos> original) {
        // The vanilla lookup always runs, and DragonBands receives its result with the query, so
        // pathing and head aim use the dragon's band surface.
        return DragonBands.surface(level, type, pos, original.call(level, type, pos));
    }

    /** Shifts the lowest path node height by the band's offset. */
    @ModifyConstant(method = "findClosestNode", constant = @Constant(intValue = 73))
    private int customchunks$lowestNode(int y) {
        // The shift follows the dragon's current level. With a shift of 256, the lowest node
        // height of 73 becomes 329.
        return y + DragonBands.shift(((EnderDragon) (Object) this).level());
    }
}
