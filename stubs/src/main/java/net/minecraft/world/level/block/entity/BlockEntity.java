// Stand-in for Minecraft's BlockEntity: extra data attached to one block, saved as a tag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public class BlockEntity {
	private final BlockPos worldPosition;
	private final BlockState blockState;
	protected @Nullable Level level;

	public BlockEntity(BlockPos pos, BlockState state) {
		this.worldPosition = pos.immutable();
		this.blockState = state;
	}

	public static @Nullable BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag) {
		BlockEntity entity = state.getBlock().newBlockEntity(pos, state);
		if (entity != null) entity.loadAdditional(tag);
		return entity;
	}

	public @Nullable Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public BlockPos getBlockPos() {
		return worldPosition;
	}

	public void tick() {
	}

	protected void saveAdditional(CompoundTag tag) {
	}

	protected void loadAdditional(CompoundTag tag) {
	}

	public CompoundTag saveWithFullMetadata(RegistryAccess registries) {
		CompoundTag tag = new CompoundTag();
		// The id is the block's registry name; Minecraft writes the block entity type's name here.
		tag.putString("id", String.valueOf(BuiltInRegistries.BLOCK.getKey(blockState.getBlock())));
		tag.putInt("x", worldPosition.getX());
		tag.putInt("y", worldPosition.getY());
		tag.putInt("z", worldPosition.getZ());
		saveAdditional(tag);
		return tag;
	}
}
