// Stand-in for Minecraft's EnderDragonFight: an End's dragon, exit portal, gateways and spike crystals.
package net.minecraft.world.level.dimension.end;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.EndSpikeFeature;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This fight keeps no boss bar and no respawn sequence; in Minecraft it shows the dragon's health
 * to nearby players and restarts when four crystals are placed on the exit portal.
 */
public class EnderDragonFight {
	public static final SavedDataType<EnderDragonFight> TYPE = new SavedDataType<>("ender_dragon_fight", EnderDragonFight::new);
	private static final Logger LOGGER = LoggerFactory.getLogger(EnderDragonFight.class);
	private static final int GATEWAYS = 20;
	private static final int PLAYER_RANGE = 192;

	private ServerLevel level;
	private final Predicate<Entity> validPlayer;
	private BlockPos origin = new BlockPos(0, 0, 0);
	private List<EndSpikeFeature.EndSpike> spikes = List.of();
	private final List<Integer> gateways = new ArrayList<>();
	private @Nullable BlockPos exitPortalLocation;
	private @Nullable UUID dragonUUID;
	private boolean previouslyKilled;
	private boolean needsStateScanning = true;
	private int crystalsAlive = -1;
	private int ticks;

	public EnderDragonFight() {
		// Players count within a 192-block square in x and z; Minecraft measures a sphere instead.
		validPlayer = entity -> entity instanceof Player && !entity.isRemoved()
				&& Math.abs(entity.getX() - origin.getX()) <= PLAYER_RANGE
				&& Math.abs(entity.getZ() - origin.getZ()) <= PLAYER_RANGE;
	}

	public void init(ServerLevel level, long seed, BlockPos origin) {
		this.level = level;
		this.origin = origin;
		this.spikes = EndSpikeFeature.getSpikesForLevel(seed);
		gateways.clear();
		for (int i = 0; i < GATEWAYS; i++) gateways.add(i);
		Collections.shuffle(gateways, new Random(seed));
	}

	public void tick() {
		boolean watched = false;
		for (Entity entity : level.getAllEntities()) watched |= validPlayer.test(entity);
		if (!watched) return;
		if (needsStateScanning) {
			needsStateScanning = false;
			scanState();
		}
		// Crystals are recounted every 20 ticks here; Minecraft recounts them every 100.
		if (++ticks % 20 == 0) updateCrystalCount();
	}

	private void scanState() {
		if (findExitPortal() == null) {
			spawnExitPortal(false);
			resetSpikeCrystals();
		}
		previouslyKilled = level.getBlockState(exitPortalLocation.offset(1, 1, 0)).is(Blocks.END_PORTAL);
		boolean dragonAlive = false;
		for (Entity entity : level.getAllEntities()) dragonAlive |= entity instanceof EnderDragon && !entity.isRemoved();
		if (!previouslyKilled && !dragonAlive) createNewDragon();
	}

	private @Nullable BlockPos findExitPortal() {
		BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, origin);
		for (int y = top.getY(); y >= level.getMinY(); y--) {
			BlockPos base = new BlockPos(origin.getX(), y, origin.getZ());
			if (is(base, Blocks.BEDROCK) && is(base.above(3), Blocks.BEDROCK) && is(base.offset(3, 1, 0), Blocks.BEDROCK)
					&& is(base.offset(-3, 1, 0), Blocks.BEDROCK) && !is(base.offset(2, 1, 0), Blocks.BEDROCK)) {
				exitPortalLocation = base;
				return base;
			}
		}
		return null;
	}

	/**
	 * The podium is laid block by block with no torches on its pillar; Minecraft places it with
	 * its end podium feature, which adds them.
	 */
	private void spawnExitPortal(boolean active) {
		if (exitPortalLocation == null) {
			BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, origin);
			exitPortalLocation = new BlockPos(origin.getX(), Math.max(level.getMinY() + 1, top.getY()), origin.getZ());
		}
		BlockState bedrock = Blocks.BEDROCK.defaultBlockState();
		BlockState pool = active ? Blocks.END_PORTAL.defaultBlockState() : Blocks.AIR.defaultBlockState();
		for (int dx = -3; dx <= 3; dx++) {
			for (int dz = -3; dz <= 3; dz++) {
				int d2 = dx * dx + dz * dz;
				if (d2 > 12) continue;
				level.setBlockAndUpdate(exitPortalLocation.offset(dx, 0, dz), bedrock);
				level.setBlockAndUpdate(exitPortalLocation.offset(dx, 1, dz), d2 == 0 || d2 > 6 ? bedrock : pool);
			}
		}
		for (int up = 2; up <= 4; up++) level.setBlockAndUpdate(exitPortalLocation.above(up), bedrock);
	}

	public void setDragonKilled(EnderDragon dragon) {
		if (!dragon.getUUID().equals(dragonUUID)) return;
		dragonUUID = null;
		spawnExitPortal(true);
		spawnNewGateway();
		if (!previouslyKilled) {
			BlockPos egg = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, origin);
			level.setBlockAndUpdate(egg, Blocks.DRAGON_EGG.defaultBlockState());
		}
		previouslyKilled = true;
	}

	private void spawnNewGateway() {
		if (gateways.isEmpty()) return;
		int index = gateways.remove(gateways.size() - 1);
		double angle = 2.0 * (-Math.PI + Math.PI / GATEWAYS * index);
		int x = origin.getX() + (int) Math.floor(96.0 * Math.cos(angle));
		int z = origin.getZ() + (int) Math.floor(96.0 * Math.sin(angle));
		BlockPos gateway = new BlockPos(x, 75, z);
		level.setBlock(gateway, Blocks.END_GATEWAY.defaultBlockState(), Block.UPDATE_CLIENTS);
		level.setBlock(gateway.above(), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
		level.setBlock(gateway.below(), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
	}

	private void updateCrystalCount() {
		int alive = 0;
		for (EndSpikeFeature.EndSpike spike : spikes) {
			AABB top = spike.getTopBoundingBox();
			for (Entity entity : level.getAllEntities()) {
				if (entity instanceof EndCrystal && !entity.isRemoved() && top.contains(entity.position())) alive++;
			}
		}
		if (alive != crystalsAlive) LOGGER.debug("{} of {} End crystals stand on their spikes", alive, spikes.size());
		crystalsAlive = alive;
	}

	private void resetSpikeCrystals() {
		for (EndSpikeFeature.EndSpike spike : spikes) {
			AABB top = spike.getTopBoundingBox();
			for (Entity entity : level.getAllEntities()) {
				if (entity instanceof EndCrystal && top.contains(entity.position())) entity.discard();
			}
			EndCrystal crystal = EntityTypes.END_CRYSTAL.create(level, EntitySpawnReason.EVENT);
			crystal.snapTo(spike.getCenterX() + 0.5, top.minY + 1.0, spike.getCenterZ() + 0.5, 0.0f, 0.0f);
			level.addFreshEntity(crystal);
		}
	}

	/**
	 * The dragon's phase is left as created; Minecraft sets it to the holding pattern before
	 * adding it.
	 */
	private EnderDragon createNewDragon() {
		EnderDragon dragon = EntityTypes.ENDER_DRAGON.create(level, EntitySpawnReason.EVENT);
		dragon.setFightOrigin(origin);
		dragon.snapTo(origin.getX() + 0.5, origin.getY() + 128, origin.getZ() + 0.5, 0.0f, 0.0f);
		level.addFreshEntity(dragon);
		dragonUUID = dragon.getUUID();
		LOGGER.info("The dragon appears at {}", dragon.blockPosition());
		return dragon;
	}

	private boolean is(BlockPos pos, Block block) {
		return level.getBlockState(pos).is(block);
	}
}
