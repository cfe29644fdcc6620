// Stand-in for Minecraft's FluidState: the fluid in a block, if any.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
	private final Fluid fluid;

	FluidState(Fluid fluid) {
		this.fluid = fluid;
	}

	public boolean is(Fluid other) {
		return fluid == other;
	}

	public boolean isEmpty() {
		return fluid == Fluids.EMPTY;
	}

	/**
	 * Always false in this stub, unlike Minecraft, where lava ticks randomly.
	 */
	public boolean isRandomlyTicking() {
		return false;
	}

	public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
	}

	public void tick(ServerLevel level, BlockPos pos, BlockState state) {
	}

	@Override
	public String toString() {
		return "FluidState{" + fluid + "}";
	}
}
