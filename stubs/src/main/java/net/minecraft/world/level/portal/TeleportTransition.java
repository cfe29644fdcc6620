// Stand-in for Minecraft's TeleportTransition: where an entity goes, and what happens once it arrives.
package net.minecraft.world.level.portal;

import java.util.Set;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
								 Set<Relative> relatives, TeleportTransition.PostTeleportTransition postTeleportTransition) {
	private static final Logger LOGGER = LoggerFactory.getLogger(TeleportTransition.class);

	public static final PostTeleportTransition DO_NOTHING = entity -> {};
	/**
	 * Only logs a debug message here; Minecraft plays the portal travel sound to the player.
	 */
	public static final PostTeleportTransition PLAY_PORTAL_SOUND =
			entity -> LOGGER.debug("portal travel sound for {} at {}", entity.getType(), entity.blockPosition());
	/**
	 * Only fetches the chunk here; Minecraft adds a portal ticket that keeps it loaded.
	 */
	public static final PostTeleportTransition PLACE_PORTAL_TICKET =
			entity -> entity.level().getChunk(SectionPos.blockToSectionCoord(entity.blockPosition().getX()),
					SectionPos.blockToSectionCoord(entity.blockPosition().getZ()));

	@FunctionalInterface
	public interface PostTeleportTransition {
		void onTransition(Entity entity);

		default PostTeleportTransition then(PostTeleportTransition next) {
			return entity -> {
				onTransition(entity);
				next.onTransition(entity);
			};
		}
	}
}
