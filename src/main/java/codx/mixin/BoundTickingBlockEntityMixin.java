/*
 * Wraps the bound ticker's tick so the whole block entity update runs inside a band context chosen
 * from the block entity's level and Y, entered before and left after the vanilla tick.
 */
package codx.mixin;

import codx.customchunks.BandContext;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/** Runs each block entity's tick inside the band at its position. */
@Mixin(targets = "net.minecraft.world.level.chunk.LevelChunk$BoundTickingBlockEntity")
public class BoundTickingBlockEntityMixin {
    @Shadow
    @Final
    private BlockEntity blockEntity;

    @WrapMethod(method = "tick")
    private void customchunks$blockEntity(Operation<Void> original) {
        // The value returned by enter is kept only to be handed back to the matching leave call.
        Object outer = BandContext.enter(blockEntity.getLevel(), blockEntity.getBlockPos().getY());
        // The finally block makes leave run even when the tick throws, so a failing block entity
        // cannot leave its band context active for later code.
        try {
            original.call();
        } finally {
            BandContext.leave(outer);
        }
    }
}
