// Stand-in for Minecraft's LevelAccessor: a level or a world-gen region that can be read and written.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends CommonLevelAccessor {
	RegistryAccess registryAccess();

	boolean isClientSide();

	RandomSource getRandom();

	boolean setBlock(BlockPos pos, BlockState state, @Block.UpdateFlags int flags, int recursionLeft);

	default boolean setBlock(BlockPos pos, BlockState state, @Block.UpdateFlags int flags) {
		return setBlock(pos, state, flags, 512);
	}

	boolean addFreshEntity(Entity entity);
}
