// Stand-in for Minecraft's NetherPortalBlock: portal blocks, their frames, and where they lead.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.portal.PortalForcer;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class NetherPortalBlock extends Block implements Portal {
	private static final int MAX_SIZE = 21;

	public NetherPortalBlock(Properties properties) {
		super(properties);
	}

	public @Nullable TeleportTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos pos) {
		var to = level.dimension() == Level.NETHER ? Level.OVERWORLD : Level.NETHER;
		ServerLevel newLevel = level.getServer().getLevel(to);
		if (newLevel == null) return null;
		boolean toNether = to == Level.NETHER;
		if (toNether && !level.getGameRules().get(GameRules.ALLOW_ENTERING_NETHER_USING_PORTALS)) return null;
		WorldBorder border = newLevel.getWorldBorder();
		double scale = DimensionType.getTeleportationScale(level.dimensionType(), newLevel.dimensionType());
		BlockPos approximateExit = border.clampToBounds(entity.getX() * scale, entity.getY(), entity.getZ() * scale);
		return getExitPortal(newLevel, entity, pos, approximateExit, toNether, border);
	}

	// Players wait four seconds in the portal; other entities go at once.
	public int getPortalTransitionTime(ServerLevel level, Entity entity) {
		// Every player waits 80 ticks here; Minecraft reads the wait from game rules and uses a
		// shorter one for invulnerable players.
		return entity instanceof Player ? 80 : 0;
	}

	private @Nullable TeleportTransition getExitPortal(ServerLevel newLevel, Entity entity, BlockPos portalEntryPos,
			BlockPos approximateExitPos, boolean toNether, WorldBorder worldBorder) {
		PortalForcer forcer = newLevel.getPortalForcer();
		Optional<BlockPos> found = forcer.findClosestPortalPosition(approximateExitPos, toNether, worldBorder);
		// A new portal always runs along X, and the entity lands at the bottom centre of the
		// portal block; Minecraft takes the axis from the entry portal and keeps the entity's
		// place within the frame.
		BlockPos portal = found.isPresent() ? found.get() : forcer.createPortal(approximateExitPos, Direction.Axis.X).orElse(null);
		if (portal == null) return null;
		return new TeleportTransition(newLevel, Vec3.atBottomCenterOf(portal), Vec3.ZERO, 0.0F, 0.0F,
				Relative.union(Relative.DELTA, Relative.ROTATION),
				TeleportTransition.PLAY_PORTAL_SOUND.then(TeleportTransition.PLACE_PORTAL_TICKET));
	}

	static @Nullable List<BlockPos> findFrameInterior(BlockGetter level, BlockPos pos, Direction.@Nullable Axis preferred) {
		Direction.Axis first = preferred == Direction.Axis.Z ? Direction.Axis.Z : Direction.Axis.X;
		List<BlockPos> interior = interiorAlong(level, pos, first);
		return interior != null ? interior : interiorAlong(level, pos, first == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
	}

	private static boolean open(BlockState state) {
		// Portal blocks do not count as open, unlike in Minecraft's frame check, so a frame that
		// is already lit is not found.
		return state.isAir() || state.is(Blocks.FIRE);
	}

	private static boolean frame(BlockState state) {
		return state.is(Blocks.OBSIDIAN);
	}

	private static @Nullable List<BlockPos> interiorAlong(BlockGetter level, BlockPos pos, Direction.Axis axis) {
		int dx = axis == Direction.Axis.X ? 1 : 0;
		int dz = axis == Direction.Axis.Z ? 1 : 0;
		if (!open(level.getBlockState(pos))) return null;
		// Down to the floor, then left to the wall: that is the bottom-left corner of the opening.
		BlockPos bottom = pos;
		for (int i = 0; i < MAX_SIZE && open(level.getBlockState(bottom.below())); i++) bottom = bottom.below();
		if (!frame(level.getBlockState(bottom.below()))) return null;
		BlockPos corner = bottom;
		for (int i = 0; i < MAX_SIZE && open(level.getBlockState(corner.offset(-dx, 0, -dz))); i++) corner = corner.offset(-dx, 0, -dz);
		if (!frame(level.getBlockState(corner.offset(-dx, 0, -dz)))) return null;
		int width = 0;
		while (width <= MAX_SIZE && open(level.getBlockState(corner.offset(dx * width, 0, dz * width)))) width++;
		if (width < 2 || width > MAX_SIZE || !frame(level.getBlockState(corner.offset(dx * width, 0, dz * width)))) return null;
		int height = 0;
		while (height <= MAX_SIZE && open(level.getBlockState(corner.above(height)))) height++;
		if (height < 3 || height > MAX_SIZE) return null;
		List<BlockPos> interior = new ArrayList<>();
		for (int w = 0; w < width; w++) {
			BlockPos column = corner.offset(dx * w, 0, dz * w);
			if (!frame(level.getBlockState(column.below())) || !frame(level.getBlockState(column.above(height)))) return null;
			for (int h = 0; h < height; h++) {
				if (!open(level.getBlockState(column.above(h)))) return null;
				interior.add(column.above(h));
			}
		}
		for (int h = 0; h < height; h++) {
			if (!frame(level.getBlockState(corner.offset(-dx, h, -dz))) || !frame(level.getBlockState(corner.offset(dx * width, h, dz * width)))) return null;
		}
		return interior;
	}
}
