// Stand-in for Minecraft's EntityTypes: the entity kinds the stand-in knows.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
	public static final EntityType<Creeper> CREEPER = new EntityType<>("minecraft:creeper", Creeper::new, MobCategory.MONSTER, 1.445f);
	public static final EntityType<Pig> PIG = new EntityType<>("minecraft:pig", Pig::new, MobCategory.CREATURE, 0.765f);
	public static final EntityType<EnderDragon> ENDER_DRAGON = new EntityType<>("minecraft:ender_dragon", EnderDragon::new, MobCategory.MONSTER, 6.8f);
	public static final EntityType<EndCrystal> END_CRYSTAL = new EntityType<>("minecraft:end_crystal", EndCrystal::new, MobCategory.MISC, 1.7f);
	public static final EntityType<Player> PLAYER = new EntityType<>("minecraft:player", (type, level) -> null, MobCategory.MISC, 1.62f);

	private EntityTypes() {}
}
