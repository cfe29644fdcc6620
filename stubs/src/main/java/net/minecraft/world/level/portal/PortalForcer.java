// Stand-in for Minecraft's PortalForcer: finds the nearest Nether portal among loaded chunks, or builds one.
package net.minecraft.world.level.portal;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class PortalForcer {
	private final ServerLevel level;

	public PortalForcer(ServerLevel level) {
		this.level = level;
	}

	public Optional<BlockPos> findClosestPortalPosition(BlockPos pos, boolean toNether, WorldBorder worldBorder) {
		int radius = toNether ? 16 : 128;
		int minY = level.getMinY();
		int maxY = minY + level.getHeight();
		BlockPos best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int cx = SectionPos.blockToSectionCoord(pos.getX() - radius); cx <= SectionPos.blockToSectionCoord(pos.getX() + radius); cx++) {
			for (int cz = SectionPos.blockToSectionCoord(pos.getZ() - radius); cz <= SectionPos.blockToSectionCoord(pos.getZ() + radius); cz++) {
				// Unloaded chunks are skipped here, whereas Minecraft loads the chunks in range
				// before it searches for portals.
				if (!level.hasChunk(cx, cz)) continue;
				LevelChunk chunk = level.getChunk(cx, cz);
				for (int sectionY = minY & ~15; sectionY < maxY; sectionY += 16) {
					LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(sectionY));
					if (section.hasOnlyAir()) continue;
					for (int lx = 0; lx < 16; lx++) {
						int x = cx * 16 + lx;
						if (Math.abs(x - pos.getX()) > radius) continue;
						for (int lz = 0; lz < 16; lz++) {
							int z = cz * 16 + lz;
							if (Math.abs(z - pos.getZ()) > radius || !inside(worldBorder, x, z)) continue;
							for (int ly = 0; ly < 16; ly++) {
								int y = sectionY + ly;
								if (y < minY || y >= maxY || !section.getBlockState(lx, ly, lz).is(Blocks.NETHER_PORTAL)) continue;
								BlockPos found = new BlockPos(x, y, z);
								double distance = found.distSqr(pos);
								if (distance < bestDistance || distance == bestDistance && found.getY() < best.getY()) {
									best = found;
									bestDistance = distance;
								}
							}
						}
					}
				}
			}
		}
		return Optional.ofNullable(best);
	}

	/**
	 * Builds at the clamped position without looking nearby for a clear spot, unlike Minecraft,
	 * which searches for one first.
	 */
	public Optional<BlockPos> createPortal(BlockPos pos, Direction.Axis axis) {
		int minY = level.getMinY() + 1;
		int maxY = level.getMinY() + level.getHeight() - 5;
		if (maxY < minY) return Optional.empty();
		BlockPos base = new BlockPos(pos.getX(), Math.clamp(pos.getY(), minY, maxY), pos.getZ());
		int ax = axis == Direction.Axis.X ? 1 : 0;
		int az = axis == Direction.Axis.X ? 0 : 1;
		BlockState obsidian = Blocks.OBSIDIAN.defaultBlockState();
		// The portal state keeps its default axis whatever axis is passed, unlike Minecraft, which
		// sets it to the given axis.
		BlockState portal = Blocks.NETHER_PORTAL.defaultBlockState();
		BlockState air = Blocks.AIR.defaultBlockState();
		for (int side = -1; side <= 1; side++) {
			for (int along = -1; along <= 2; along++) {
				level.setBlockAndUpdate(base.offset(along * ax + side * az, -1, along * az + side * ax), obsidian);
				for (int up = 0; up <= 3; up++) {
					BlockPos at = base.offset(along * ax + side * az, up, along * az + side * ax);
					boolean frame = side == 0 && (along == -1 || along == 2 || up == 3);
					level.setBlock(at, frame ? obsidian : side == 0 ? portal : air, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
				}
			}
		}
		return Optional.of(base);
	}

	private static boolean inside(WorldBorder border, int x, int z) {
		BlockPos clamped = border.clampToBounds(x, 0, z);
		return clamped.getX() == x && clamped.getZ() == z;
	}
}
