// Stand-in for Minecraft's Camera: the eye position of the entity the view follows.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
	private Vec3 position = new Vec3(0, 0, 0);

	public void setup(Entity entity) {
		position = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
	}

	public Vec3 position() {
		return position;
	}
}
