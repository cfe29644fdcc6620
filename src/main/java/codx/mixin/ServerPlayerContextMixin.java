/*
 * Wraps each player's own tick so it runs in the band context of the player's current level and
 * block Y, pairing enter with leave in a finally block like the other context wrappers.
 */
package codx.mixin;

import codx.customchunks.BandContext;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;

// Each player ticks in the band of its own position.
@Mixin(ServerPlayer.class)
public class ServerPlayerContextMixin {

    @WrapMethod(method = "doTick")
    private void customchunks$player(Operation<Void> original) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        Object outer = BandContext.enter(self.level(), self.getBlockY());
        try {
            original.call();
        } finally {
            BandContext.leave(outer);
        }
    }
}
