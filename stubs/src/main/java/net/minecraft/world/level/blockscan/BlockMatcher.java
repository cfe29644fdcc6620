// Stand-in for Minecraft's BlockMatcher: the blocks of a box in a level, to be tested one by one.
package net.minecraft.world.level.blockscan;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public record BlockMatcher(BlockGetter level, BlockPos from, BlockPos to) {
}
