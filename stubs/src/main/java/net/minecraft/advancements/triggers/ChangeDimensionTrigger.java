// Stand-in for Minecraft's ChangeDimensionTrigger: fired when a player moves between dimensions.
package net.minecraft.advancements.triggers;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeDimensionTrigger {
	private static final Logger LOGGER = LoggerFactory.getLogger(ChangeDimensionTrigger.class);

	/**
	 * Only logs here; the game's trigger also grants matching criteria in the player's
	 * advancements.
	 */
	public void trigger(ServerPlayer player, ResourceKey<Level> from, ResourceKey<Level> to) {
		LOGGER.info("advancement trigger changed_dimension: {} from {} to {}", player.getUUID(), from.identifier(), to.identifier());
	}
}
