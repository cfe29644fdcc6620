// Stand-in for Minecraft's ServerPlayerGameMode: how a player's item use and block breaking act on the level.
package net.minecraft.server.level;

import net.minecraft.core.*;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
	protected final ServerPlayer player;

	public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

	// An empty map becomes, in the hand, a map of where the player stands; other items do nothing used in the air.
	public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
		if (!stack.is("minecraft:map") || !(level instanceof ServerLevel server)) return InteractionResult.PASS;
		player.setItemInHand(hand, MapItem.create(server, player.blockPosition().getX(), player.blockPosition().getZ(), (byte) 0, true, false));
		return InteractionResult.SUCCESS;
	}

	// Flint and steel sets fire in the air before the face used; other items only touch the block.
	public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
		if (level.getBlockState(hit.getBlockPos()).isAir()) return InteractionResult.PASS;
		Direction face = hit.direction();
		BlockPos fire = hit.getBlockPos().offset(face.getStepX(), face.getStepY(), face.getStepZ());
		if (!stack.is("minecraft:flint_and_steel") || !level.getBlockState(fire).isAir()) return InteractionResult.CONSUME;
		level.setBlockAndUpdate(fire, BaseFireBlock.getState(level, fire));
		return InteractionResult.SUCCESS;
	}

	public boolean destroyBlock(BlockPos pos) {
		return !player.level().getBlockState(pos).isAir() && player.level().setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
	}

	// Blocks break at once when started; aborting or finishing has nothing left to do.
	public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxY, int sequence) {
		if (pos.getY() <= maxY && action == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) destroyBlock(pos);
	}
}
