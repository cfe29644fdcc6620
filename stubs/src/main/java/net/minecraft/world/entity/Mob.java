// Stand-in for Minecraft's Mob: an entity with AI that can be switched off, and despawn persistence.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

public abstract class Mob extends Entity {
	@Nullable EntitySpawnReason spawnReason;
	private boolean noAi;

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
	}

	public void setNoAi(boolean noAi) {
		this.noAi = noAi;
	}

	public boolean isPersistenceRequired() {
		return spawnReason == EntitySpawnReason.STRUCTURE;
	}

	public boolean requiresCustomPersistence() {
		return !getPassengers().isEmpty();
	}

	@Override
	public void tick() {
		if (!noAi) super.tick();
	}
}
