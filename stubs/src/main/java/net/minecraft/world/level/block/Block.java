// Stand-in for Minecraft's Block: a kind of block with one state, its light and collision properties and hooks.
package net.minecraft.world.level.block;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

public class Block {
	public static final int UPDATE_NEIGHBORS = 1;
	public static final int UPDATE_CLIENTS = 2;
	public static final int UPDATE_ALL = 3;
	public static final int UPDATE_KNOWN_SHAPE = 16;

	@Target({ElementType.TYPE_USE, ElementType.PARAMETER})
	@Retention(RetentionPolicy.CLASS)
	public @interface UpdateFlags {
	}

	public record Properties(boolean isAir, boolean collision, int lightDampening, int lightEmission, Fluid fluid) {
		public static Properties solid() {
			return new Properties(false, true, 15, 0, Fluids.EMPTY);
		}

		public static Properties air() {
			return new Properties(true, false, 0, 0, Fluids.EMPTY);
		}

		public static Properties passable(int lightEmission) {
			return new Properties(false, false, 0, lightEmission, Fluids.EMPTY);
		}

		public static Properties liquid(Fluid fluid, int lightEmission) {
			return new Properties(false, false, 1, lightEmission, fluid);
		}
	}

	private final Properties properties;
	private final BlockState defaultState;

	public Block(Properties properties) {
		this.properties = properties;
		// Each block has just one state here; Minecraft builds one state per combination of the
		// block's properties.
		this.defaultState = new BlockState(this);
	}

	public Properties properties() {
		return properties;
	}

	public BlockState defaultBlockState() {
		return defaultState;
	}

	public static boolean isFaceFull(VoxelShape shape, Direction face) {
		VoxelShape faceShape = shape.getFaceShape(face);
		if (faceShape.isEmpty()) return false;
		for (Direction.Axis axis : Direction.Axis.values()) {
			// Only the face's bounds are tested, so a face with a hole still counts as full;
			// Minecraft compares the whole face against a full square.
			if (axis != face.getAxis() && (faceShape.min(axis) > 0.0 || faceShape.max(axis) < 1.0)) return false;
		}
		return true;
	}

	public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
	}

	public boolean isRandomlyTicking(BlockState state) {
		return false;
	}

	public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
	}

	public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
	}

	public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return null;
	}

	@Override
	public String toString() {
		return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
	}
}
