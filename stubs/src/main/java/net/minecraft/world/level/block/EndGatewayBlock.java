// Stand-in for Minecraft's EndGatewayBlock: the gateway block, holding a gateway block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TheEndGatewayBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EndGatewayBlock extends Block {
	public EndGatewayBlock(Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new TheEndGatewayBlockEntity(pos, state);
	}
}
