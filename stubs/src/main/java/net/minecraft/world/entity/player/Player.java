// Stand-in for Minecraft's Player: the entity a person plays as.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
	protected Player(EntityType<? extends Player> type, Level level) {
		super(type, level);
	}
}
