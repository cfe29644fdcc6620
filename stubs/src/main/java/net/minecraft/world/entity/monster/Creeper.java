// Stand-in for Minecraft's Creeper: a monster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * No fuse or explosion here, only Mob's behaviour, unlike Minecraft's Creeper.
 */
public class Creeper extends Mob {
	public Creeper(EntityType<? extends Creeper> type, Level level) {
		super(type, level);
	}
}
