// Stand-in for Minecraft's EnderDragon: the boss of the End, with its ring of flight nodes around the fountain.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.phys.Vec3;

public class EnderDragon extends Mob {
	private final Node[] nodes = new Node[24];
	private BlockPos fightOrigin = new BlockPos(0, 0, 0);

	public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
		super(type, level);
		setNoGravity(true);
	}

	public void setFightOrigin(BlockPos origin) {
		this.fightOrigin = origin;
	}

	public int findClosestNode() {
		// Only node positions are built here, while Minecraft also links the nodes into a graph
		// that the dragon paths over.
		if (nodes[0] == null) {
			for (int i = 0; i < nodes.length; i++) {
				int ring = i < 12 ? 0 : i < 20 ? 1 : 2;
				int inRing = ring == 0 ? i : ring == 1 ? i - 12 : i - 20;
				int count = ring == 0 ? 12 : ring == 1 ? 8 : 4;
				double radius = ring == 0 ? 60.0 : ring == 1 ? 40.0 : 20.0;
				double angle = 2.0 * Math.PI * inRing / count + ring * Math.PI / 12.0;
				int x = fightOrigin.getX() + (int) Math.floor(radius * Math.cos(angle));
				int z = fightOrigin.getZ() + (int) Math.floor(radius * Math.sin(angle));
				int surface = this.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z)).getY();
				int y = Math.max(73, surface + 20 - 5 * ring);
				nodes[i] = new Node(x, y, z);
			}
		}
		int closest = 0;
		double best = Double.MAX_VALUE;
		// All 24 nodes are always searched here, whereas Minecraft starts at the inner rings
		// (index 12) once no crystals are alive.
		for (int i = 0; i < nodes.length; i++) {
			double dx = nodes[i].x - getX();
			double dy = nodes[i].y - getY();
			double dz = nodes[i].z - getZ();
			double distance = dx * dx + dy * dy + dz * dz;
			if (distance < best) {
				best = distance;
				closest = i;
			}
		}
		return closest;
	}

	/**
	 * No fight phase is read here, whereas Minecraft aims the head differently while the dragon is
	 * sitting.
	 */
	public Vec3 getHeadLookVector(float partialTicks) {
		BlockPos top = this.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, fightOrigin);
		double yaw = Math.toRadians(getYRot());
		double ahead = 4.0 + 4.0 * partialTicks;
		double dx = -Math.sin(yaw) * ahead;
		double dz = Math.cos(yaw) * ahead;
		double horizontal = Math.hypot(top.getX() + 0.5 - getX(), top.getZ() + 0.5 - getZ());
		double drop = (getEyeY() - top.getY()) / Math.max(4.0, horizontal);
		double dy = -Math.min(1.0, Math.max(0.0, drop)) * ahead;
		double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
		return new Vec3(dx / length, dy / length, dz / length);
	}
}
