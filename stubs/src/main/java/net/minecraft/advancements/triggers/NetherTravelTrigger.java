// Stand-in for Minecraft's NetherTravelTrigger: fired when a player comes back from the Nether, with the distance covered.
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetherTravelTrigger {
	private static final Logger LOGGER = LoggerFactory.getLogger(NetherTravelTrigger.class);

	public void trigger(ServerPlayer player, Vec3 entered) {
		double distance = Math.hypot(player.getX() - entered.x, player.getZ() - entered.z);
		LOGGER.info("advancement trigger nether_travel: {} from {} to {}, {} blocks", player.getUUID(), entered, player.position(), distance);
	}
}
