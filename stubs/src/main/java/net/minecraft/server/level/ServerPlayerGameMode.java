// Stand-in for Minecraft's ServerPlayerGameMode: how a player's item use and block breaking act on the level.
package net.minecraft.server.level;

import net.minecraft.core.*;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
	protected final ServerPlayer player;

	public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }
	public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) { return InteractionResult.PASS; }

	public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
		return level.getBlockState(hit.getBlockPos()).isAir() ? InteractionResult.PASS : InteractionResult.CONSUME;
	}

	public boolean destroyBlock(BlockPos pos) {
		return !player.level().getBlockState(pos).isAir() && player.level().setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
	}

	// Blocks break at once when started; aborting or finishing has nothing left to do.
	public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxY, int sequence) {
		if (pos.getY() <= maxY && action == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) destroyBlock(pos);
	}
}
