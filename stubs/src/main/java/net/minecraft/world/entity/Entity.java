// Stand-in for Minecraft's Entity: a thing with a position and rotation in a level, falling unless told not to.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
	private static final AtomicLong NEXT_ID = new AtomicLong();
	private static final double FALL_PER_TICK = 0.5;

	private final EntityType<?> type;
	/**
	 * Built from a counter, so UUIDs repeat between runs; Minecraft gives each entity a random
	 * UUID.
	 */
	private final UUID uuid = new UUID(0x5EEDL, NEXT_ID.incrementAndGet());
	private Level level;
	private double x;
	private double y;
	private double z;
	private float yRot;
	private float xRot;
	private boolean noGravity;
	private boolean removed;
	private int portalTime;

	protected Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
	}

	public EntityType<?> getType() {
		return type;
	}

	public Level level() {
		return level;
	}

	public UUID getUUID() {
		return uuid;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public double getEyeY() {
		return y + type.eyeHeight();
	}

	public int getBlockY() {
		return Mth.floor(y);
	}

	public float getYRot() {
		return yRot;
	}

	public BlockPos blockPosition() {
		return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
	}

	public Vec3 position() {
		return new Vec3(x, y, z);
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void snapTo(double x, double y, double z, float yRot, float xRot) {
		setPos(x, y, z);
		this.yRot = yRot;
		this.xRot = Math.max(-90.0f, Math.min(90.0f, xRot));
	}

	public void setNoGravity(boolean noGravity) {
		this.noGravity = noGravity;
	}

	public void discard() {
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}

	/**
	 * Always empty, so nothing rides; Minecraft returns the entity's real passengers.
	 */
	public List<Entity> getPassengers() {
		return List.of();
	}

	public BlockPos adjustSpawnLocation(ServerLevel level, BlockPos pos) {
		return level.getWorldBorder().clampToBounds(pos.getX(), pos.getY(), pos.getZ());
	}

	public void tick() {
		if (removed) return;
		handlePortal();
		if (noGravity) return;
		// Drops a fixed 0.5 blocks per tick without velocity, whereas Minecraft's entities
		// accelerate as they fall.
		double next = y - FALL_PER_TICK;
		BlockState below = level.getBlockState(new BlockPos(Mth.floor(x), Mth.floor(next), Mth.floor(z)));
		if (below.is(Blocks.AIR) || below.is(Blocks.VOID_AIR)) {
			y = next;
		} else {
			y = Math.max(next, Math.floor(next) + 1.0);
		}
		if (y < level.getMinY() - 64) discard();
	}

	// Inside a portal the entity travels once it has waited the portal's time, then not again until it steps out.
	private void handlePortal() {
		if (!(level instanceof ServerLevel server) || !(level.getBlockState(blockPosition()).getBlock() instanceof Portal portal)) {
			portalTime = 0;
		} else if (portalTime >= 0 && portalTime++ >= portal.getPortalTransitionTime(server, this)) {
			portalTime = -1;
			TeleportTransition transition = portal.getPortalDestination(server, this, blockPosition());
			if (transition != null) teleport(transition);
		}
	}

	// Moves the entity, into the new level when it differs (the old level drops it on its next tick).
	public Entity teleport(TeleportTransition transition) {
		// The same object changes level; Minecraft instead copies the entity into the new level
		// and removes the original.
		if (transition.newLevel() != level) {
			level = transition.newLevel();
			transition.newLevel().addFreshEntity(this);
		}
		Vec3 to = transition.position();
		snapTo(to.x, to.y, to.z, transition.relatives().contains(Relative.Y_ROT) ? yRot + transition.yRot() : transition.yRot(),
				transition.relatives().contains(Relative.X_ROT) ? xRot + transition.xRot() : transition.xRot());
		transition.postTeleportTransition().onTransition(this);
		return this;
	}
}
