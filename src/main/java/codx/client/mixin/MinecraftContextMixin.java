package codx.client.mixin;

import codx.customchunks.BandContext;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Runs each client tick inside the band the player is in, so band-aware reads
 * during the tick resolve against it; the previous context is restored afterwards.
 */
@Mixin(Minecraft.class)
public class MinecraftContextMixin {
    /**
     * The band comes from the block Y of the player's feet.
     */
    @WrapMethod(method = "runTick")
    private void customchunks$playersBand(boolean advanceGameTime, Operation<Void> original) {
        Minecraft self = (Minecraft) (Object) this;
        // With no level or player nothing is entered and outer is null, so the finally below
        // leaves the thread with no context.
        Object outer = self.level == null || self.player == null
                ? null : BandContext.enter(self.level, self.player.getBlockY());
        try {
            original.call(advanceGameTime);
        } finally {
            BandContext.leave(outer);
        }
    }
}
