// Stand-in for Minecraft's TheEndGatewayBlockEntity: an End gateway and the far island it leads to.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class TheEndGatewayBlockEntity extends BlockEntity {
	private @Nullable BlockPos exitPortal;
	/**
	 * Only the exit and its exact flag are kept; Minecraft's gateway also tracks an age and a
	 * teleport cooldown, and saves the age.
	 */
	private boolean exactTeleport;

	public TheEndGatewayBlockEntity(BlockPos pos, BlockState state) {
		super(pos, state);
	}

	@Override
	protected void saveAdditional(CompoundTag tag) {
		if (exitPortal == null) return;
		CompoundTag exit = new CompoundTag();
		exit.putInt("x", exitPortal.getX());
		exit.putInt("y", exitPortal.getY());
		exit.putInt("z", exitPortal.getZ());
		tag.put("exit_portal", exit);
		tag.putInt("exact_teleport", exactTeleport ? 1 : 0);
	}

	@Override
	protected void loadAdditional(CompoundTag tag) {
		tag.getCompound("exit_portal").ifPresent(exit ->
				exitPortal = new BlockPos(exit.getIntOr("x", 0), exit.getIntOr("y", 0), exit.getIntOr("z", 0)));
		exactTeleport = tag.getIntOr("exact_teleport", 0) != 0;
	}

	public @Nullable Vec3 getPortalPosition(ServerLevel level, BlockPos pos) {
		if (exitPortal == null && level.dimension() == Level.END) {
			BlockPos ground = findOrCreateValidTeleportPos(level, pos);
			BlockPos gateway = ground.above(10);
			level.setBlock(gateway.below(), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
			level.setBlock(gateway.above(), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
			level.setBlock(gateway, Blocks.END_GATEWAY.defaultBlockState(), Block.UPDATE_CLIENTS);
			if (level.getBlockEntity(gateway) instanceof TheEndGatewayBlockEntity back) {
				back.exitPortal = pos.immutable();
				back.exactTeleport = true;
			}
			exitPortal = gateway;
			exactTeleport = false;
		}
		if (exitPortal == null) return null;
		BlockPos landing = exactTeleport ? exitPortal : findTallestBlock(level, exitPortal, 5, false).above();
		return Vec3.atBottomCenterOf(landing);
	}

	private static LevelChunk chunkAt(ServerLevel level, Vec3 pos) {
		return level.getChunk(Mth.floor(pos.x) >> 4, Mth.floor(pos.z) >> 4);
	}

	private static boolean isChunkEmpty(ServerLevel level, Vec3 pos) {
		return chunkAt(level, pos).getHighestFilledSectionIndex() == -1;
	}

	private static BlockPos findOrCreateValidTeleportPos(ServerLevel level, BlockPos pos) {
		double length = Math.sqrt((double) pos.getX() * pos.getX() + (double) pos.getZ() * pos.getZ());
		Vec3 direction = length < 1.0 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(pos.getX() / length, 0.0, pos.getZ() / length);
		Vec3 at = new Vec3(direction.x * 1024.0, 0.0, direction.z * 1024.0);
		// Outward in chunk-sized steps until land shows up, for at most 16 steps.
		for (int step = 0; step < 16 && isChunkEmpty(level, at); step++) {
			at = at.add(direction.x * 16.0, 0.0, direction.z * 16.0);
		}
		BlockPos spot = findValidSpawnInChunk(chunkAt(level, at));
		if (spot == null) {
			spot = BlockPos.containing(new Vec3(at.x + 0.5, 75.0, at.z + 0.5));
			// A fixed stack of four shrinking end stone discs; Minecraft grows the island with its
			// random End island feature.
			placeIsland(level, spot);
		}
		return findTallestBlock(level, spot, 16, true);
	}

	private static void placeIsland(ServerLevel level, BlockPos center) {
		for (int depth = 0; depth < 4; depth++) {
			int radius = 4 - depth;
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					if (dx * dx + dz * dz <= radius * radius) {
						level.setBlock(center.offset(dx, -depth, dz), Blocks.END_STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
					}
				}
			}
		}
	}

	private static @Nullable BlockPos findValidSpawnInChunk(LevelChunk chunk) {
		ChunkPos pos = chunk.getPos();
		int top = chunk.getHighestSectionPosition() + 15;
		BlockPos best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (int y = 30; y <= top; y++) {
			for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++) {
				for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++) {
					BlockPos at = new BlockPos(x, y, z);
					if (chunk.getBlockState(at).is(Blocks.END_STONE) && chunk.getBlockState(at.above()).isAir()
							&& chunk.getBlockState(at.above(2)).isAir()) {
						int distance = Mth.square(x - pos.getMinBlockX() - 8) + Mth.square(z - pos.getMinBlockZ() - 8);
						if (distance <= bestDistance) {
							best = at;
							bestDistance = distance;
						}
					}
				}
			}
		}
		return best;
	}

	private static BlockPos findTallestBlock(BlockGetter level, BlockPos around, int radius, boolean allowBedrock) {
		BlockPos best = null;
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				int floor = best == null ? level.getMinY() : best.getY();
				for (int y = level.getMaxY(); y > floor; y--) {
					BlockPos at = new BlockPos(around.getX() + dx, y, around.getZ() + dz);
					BlockState state = level.getBlockState(at);
					if (state.isCollisionShapeFullBlock(level, at) && (allowBedrock || !state.is(Blocks.BEDROCK))) {
						best = at;
						break;
					}
				}
			}
		}
		return best == null ? around : best;
	}
}
