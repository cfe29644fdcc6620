// Stand-in for Minecraft's EndPlatformFeature: the obsidian platform travellers arrive on in the End.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class EndPlatformFeature {
	/**
	 * dropBlocks is ignored in this stub, unlike Minecraft, which breaks and drops each replaced
	 * block when it is true.
	 */
	public static void createEndPlatform(ServerLevelAccessor level, BlockPos pos, boolean dropBlocks) {
		BlockState obsidian = Blocks.OBSIDIAN.defaultBlockState();
		BlockState air = Blocks.AIR.defaultBlockState();
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				for (int dy = -1; dy < 3; dy++) {
					BlockPos at = pos.offset(dx, dy, dz);
					BlockState want = dy == -1 ? obsidian : air;
					if (!level.getBlockState(at).is(want.getBlock())) level.setBlock(at, want, Block.UPDATE_CLIENTS);
				}
			}
		}
	}
}
