// Stand-in for Minecraft's BlockState: the (single) state of a block, answering its light, shape and fluid questions.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
	private final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}

	public boolean is(Block other) {
		return block == other;
	}

	public boolean isAir() {
		return block.properties().isAir();
	}

	public int getLightDampening() {
		return block.properties().lightDampening();
	}

	public int getLightEmission() {
		return block.properties().lightEmission();
	}

	public FluidState getFluidState() {
		return block.properties().fluid().defaultFluidState();
	}

	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
		// Full cube or nothing, by the collision flag alone; Minecraft asks the block for a shape
		// per state.
		return block.properties().collision() ? Shapes.block() : Shapes.empty();
	}

	public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
		return Block.isFaceFull(getCollisionShape(level, pos), net.minecraft.core.Direction.UP)
				&& Block.isFaceFull(getCollisionShape(level, pos), net.minecraft.core.Direction.DOWN);
	}

	public boolean blocksMotion() {
		return block.properties().collision();
	}

	public boolean isSolid() {
		return block.properties().collision();
	}

	public boolean canOcclude() {
		// Derived from light dampening here; Minecraft keeps occlusion as a separate block
		// setting.
		return getLightDampening() >= 15;
	}

	public boolean isRandomlyTicking() {
		return block.isRandomlyTicking(this);
	}

	public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
		block.randomTick(this, level, pos, random);
	}

	public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
		block.tick(this, level, pos, random);
	}

	public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		block.onPlace(this, level, pos, oldState, movedByPiston);
	}

	@Override
	public String toString() {
		return block.toString();
	}
}
