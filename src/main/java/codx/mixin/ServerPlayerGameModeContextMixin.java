/*
 * Wraps the server-side handlers for player item use, block use and block breaking so each runs in
 * a band context, pairing BandContext.enter with leave in a finally block. Item use without a
 * target is keyed on the player's Y. Block use and breaking are keyed on the targeted block's Y,
 * so a player at Y 70 breaking a block at Y 64 acts in the band of Y 64.
 */
package codx.mixin;

import codx.customchunks.BandContext;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

// Player block interaction and breaking run in the band of the targeted position; plain
// item use runs in the band of the player's position.
@Mixin(ServerPlayerGameMode.class)
public class ServerPlayerGameModeContextMixin {

    /**
     * Supplies the level for destroyBlock and handleBlockBreakAction, whose parameters carry a
     * position but no level.
     */
    @Shadow
    @Final
    protected ServerPlayer player;

    @WrapMethod(method = "useItem")
    private InteractionResult customchunks$useItem(ServerPlayer player, Level level, ItemStack stack,
                                                   InteractionHand hand,
                                                   Operation<InteractionResult> original) {
        // Uses the player and level passed in as arguments, not the shadowed field.
        Object outer = BandContext.enter(level, player.getBlockY());
        try {
            return original.call(player, level, stack, hand);
        } finally {
            BandContext.leave(outer);
        }
    }

    @WrapMethod(method = "useItemOn")
    private InteractionResult customchunks$useItemOn(ServerPlayer player, Level level, ItemStack stack,
                                                     InteractionHand hand, BlockHitResult hit,
                                                     Operation<InteractionResult> original) {
        // Keyed on the clicked block's Y from the hit result, so using an item against a block in
        // another band runs in that block's band rather than the player's.
        Object outer = BandContext.enter(level, hit.getBlockPos().getY());
        try {
            return original.call(player, level, stack, hand, hit);
        } finally {
            BandContext.leave(outer);
        }
    }

    @WrapMethod(method = "destroyBlock")
    private boolean customchunks$destroyBlock(BlockPos pos, Operation<Boolean> original) {
        Object outer = BandContext.enter(player.level(), pos.getY());
        try {
            return original.call(pos);
        } finally {
            BandContext.leave(outer);
        }
    }

    @WrapMethod(method = "handleBlockBreakAction")
    private void customchunks$breakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action,
                                          Direction direction, int maxY, int sequence,
                                          Operation<Void> original) {
        // Each break action the packet reports is keyed on the block's Y, the same way
        // destroyBlock is.
        Object outer = BandContext.enter(player.level(), pos.getY());
        try {
            original.call(pos, action, direction, maxY, sequence);
        } finally {
            BandContext.leave(outer);
        }
    }
}
