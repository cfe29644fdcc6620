// Stand-in for Minecraft's BaseFireBlock: fire, which lights a Nether portal when placed inside an obsidian frame.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BaseFireBlock extends Block {
	public BaseFireBlock(Properties properties) {
		super(properties);
	}

	public static BlockState getState(BlockGetter level, BlockPos pos) {
		// This stub always gives plain fire, while Minecraft gives soul fire on soul-fire base
		// blocks and a fire state that fits its neighbours.
		return Blocks.FIRE.defaultBlockState();
	}

	public static boolean inPortalDimension(Level level) {
		return level.dimension() == Level.OVERWORLD || level.dimension() == Level.NETHER;
	}

	@Override
	public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		if (oldState.is(state.getBlock()) || !inPortalDimension(level)) return;
		List<BlockPos> interior = NetherPortalBlock.findFrameInterior(level, pos, null);
		if (interior == null) return;
		for (BlockPos inside : interior) {
			level.setBlock(inside, Blocks.NETHER_PORTAL.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	public boolean isPortal(Level level, BlockPos pos, Direction direction) {
		if (!inPortalDimension(level)) return false;
		return NetherPortalBlock.findFrameInterior(level, pos, direction.getAxis()) != null;
	}

	@Override
	public boolean isRandomlyTicking(BlockState state) {
		return true;
	}

	@Override
	public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		// Fire burns forever on netherrack and burns out elsewhere.
		if (!level.getBlockState(pos.below()).is(Blocks.NETHERRACK) && random.nextInt(4) == 0) {
			level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
		}
	}
}
