/*
 * Wraps each server-level tick entry point so the ticked entity, scheduled block or fluid tick, or
 * random tick runs inside a band context chosen from the level and a Y coordinate. Every wrapper
 * follows one pattern: BandContext.enter returns a value, the vanilla call runs, and that value
 * goes back to BandContext.leave in a finally block. This keeps enters and leaves paired even when
 * a tick throws, and nested wrapped calls unwind in reverse order. Whole methods are wrapped with
 * WrapMethod, while random ticks are wrapped at their call sites inside tickChunk, since tickChunk
 * covers a whole chunk rather than one position.
 */
package codx.mixin;

import codx.customchunks.BandContext;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Establish the per-band context around the server-side tick entry points, keyed on the
// entity / block position being ticked.
@Mixin(ServerLevel.class)
public class ServerLevelContextMixin {

    @WrapMethod(method = "tickNonPassenger")
    private void customchunks$entity(Entity entity, Operation<Void> original) {
        // Keyed on the entity's block Y at the start of its tick, so an entity that crosses into
        // another band during the tick finishes it in the band it started in.
        Object outer = BandContext.enter((ServerLevel) (Object) this, entity.getBlockY());
        try {
            original.call(entity);
        } finally {
            BandContext.leave(outer);
        }
    }

    @WrapMethod(method = "tickPassenger")
    private void customchunks$passenger(Entity vehicle, Entity entity, Operation<Void> original) {
        // Uses the passenger's own Y, not the vehicle's, so a rider sitting above a band boundary
        // ticks in its own band.
        Object outer = BandContext.enter((ServerLevel) (Object) this, entity.getBlockY());
        try {
            original.call(vehicle, entity);
        } finally {
            BandContext.leave(outer);
        }
    }

    @WrapMethod(method = "tickBlock")
    private void customchunks$block(BlockPos pos, Block type, Operation<Void> original) {
        // Scheduled block and fluid ticks are keyed only on the position's Y; X and Z play no part
        // in choosing the band.
        Object outer = BandContext.enter((ServerLevel) (Object) this, pos.getY());
        try {
            original.call(pos, type);
        } finally {
            BandContext.leave(outer);
        }
    }

    @WrapMethod(method = "tickFluid")
    private void customchunks$fluid(BlockPos pos, Fluid type, Operation<Void> original) {
        Object outer = BandContext.enter((ServerLevel) (Object) this, pos.getY());
        try {
            original.call(pos, type);
        } finally {
            BandContext.leave(outer);
        }
    }

    // Random ticks dispatch through these calls inside tickChunk.
    @WrapOperation(method = "tickChunk", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/state/BlockState;randomTick(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V"))
    private void customchunks$randomTick(BlockState state, ServerLevel level, BlockPos pos,
                                         RandomSource random, Operation<Void> original) {
        // Takes the level from the randomTick call's own arguments rather than from this, and the
        // band from the ticked block's Y.
        Object outer = BandContext.enter(level, pos.getY());
        try {
            original.call(state, level, pos, random);
        } finally {
            BandContext.leave(outer);
        }
    }

    @WrapOperation(method = "tickChunk", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/material/FluidState;randomTick(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V"))
    private void customchunks$randomFluidTick(FluidState state, ServerLevel level, BlockPos pos,
                                              RandomSource random, Operation<Void> original) {
        Object outer = BandContext.enter(level, pos.getY());
        try {
            original.call(state, level, pos, random);
        } finally {
            BandContext.leave(outer);
        }
    }
}
