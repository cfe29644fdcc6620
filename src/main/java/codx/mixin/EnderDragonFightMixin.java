/*
 * Confines an End dragon fight to the band that DragonBands picks for the level. The player filter
 * is narrowed once at init, heightmap reads and floor lookups during exit portal work go through
 * the band, and the gateway height and spike top boxes are offset by the band's shift each time
 * they are used. Where no fight band exists, the floor lookup and the player filter keep their
 * vanilla values.
 */
package codx.mixin;

import codx.customchunks.Band;
import codx.customchunks.DragonBands;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.EndSpikeFeature;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Anchors the fight to the End band: players, ground, exit portal, gateway and spikes. */
@Mixin(EnderDragonFight.class)
public class EnderDragonFightMixin {
    @Shadow
    private ServerLevel level;

    @Shadow
    @Final
    @Mutable
    private Predicate<Entity> validPlayer;

    /** Counts only players inside the fight's band. */
    @Inject(method = "init", at = @At("TAIL"))
    private void customchunks$band(ServerLevel level, long seed, BlockPos origin, CallbackInfo info) {
        Band band = DragonBands.fightBand(level);
        // The band test is ANDed onto the vanilla predicate, so a player must pass both; the band
        // is captured once, when init finishes.
        if (band != null) validPlayer = validPlayer.and(entity -> band.contains(entity.getBlockY()));
    }

    /** Reads the surface within the fight's band. */
    @WrapOperation(method = {"findExitPortal", "setDragonKilled", "spawnExitPortal"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;getHeightmapPos(Lnet/minecraft/world/level/levelgen/Heightmap$Types;Lnet/minecraft/core/BlockPos;)Lnet/minecraft/core/BlockPos;"))
    private BlockPos customchunks$surface(ServerLevel level, Heightmap.Types type, BlockPos pos,
                                          Operation<BlockPos> original) {
        // The vanilla heightmap result is computed first and handed to DragonBands, which decides
        // the position returned.
        return DragonBands.surface(level, type, pos, original.call(level, type, pos));
    }

    /** Uses the fight band's floor instead of the level's. */
    @WrapOperation(method = {"findExitPortal", "spawnExitPortal"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;getMinY()I"))
    private int customchunks$floor(ServerLevel level, Operation<Integer> original) {
        Band band = DragonBands.fightBand(level);
        // Example: a fight band starting at 320 makes these exit portal methods see 320 as the
        // lowest Y instead of the level's floor.
        return band == null ? original.call(level) : band.minY();
    }

    /** Shifts the gateway height into the fight's band. */
    @ModifyConstant(method = "spawnNewGateway()V", constant = @Constant(intValue = 75))
    private int customchunks$gatewayHeight(int y) {
        // Only the constant 75 in this method changes; example: a shift of 320 places the gateway
        // at 395.
        return y + DragonBands.shift(level);
    }

    /** Shifts each spike's top box into the fight's band. */
    @WrapOperation(method = {"updateCrystalCount", "resetSpikeCrystals"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/levelgen/feature/EndSpikeFeature$EndSpike;getTopBoundingBox()Lnet/minecraft/world/phys/AABB;"))
    private AABB customchunks$spikeTop(EndSpikeFeature.EndSpike spike, Operation<AABB> original) {
        // The box moves only vertically, so crystal counting and resetting look at spike tops
        // inside the band.
        return original.call(spike).move(0, DragonBands.shift(level), 0);
    }
}
