// Stand-in for Minecraft's EntityType: how to create an entity of a kind, and its spawn category.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

public class EntityType<T extends Entity> {
	private final String id;
	private final EntityFactory<T> factory;
	private final MobCategory category;
	private final float eyeHeight;

	public EntityType(String id, EntityFactory<T> factory, MobCategory category, float eyeHeight) {
		this.id = id;
		this.factory = factory;
		this.category = category;
		this.eyeHeight = eyeHeight;
	}

	/**
	 * No feature-flag check is made here, so null comes back only when the factory gives it,
	 * whereas Minecraft also returns null for a type not enabled in the level.
	 */
	public @Nullable T create(ServerLevel level, EntitySpawnReason reason) {
		T entity = factory.create(this, level);
		if (entity instanceof Mob mob) mob.spawnReason = reason;
		return entity;
	}

	public MobCategory getCategory() {
		return category;
	}

	float eyeHeight() {
		return eyeHeight;
	}

	@Override
	public String toString() {
		return id;
	}

	@FunctionalInterface
	public interface EntityFactory<T extends Entity> {
		@Nullable T create(EntityType<T> type, Level level);
	}
}
