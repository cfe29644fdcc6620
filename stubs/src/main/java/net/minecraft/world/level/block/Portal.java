// Stand-in for Minecraft's Portal: a block that sends an entity standing in it elsewhere, after a wait.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.TeleportTransition;
import org.jspecify.annotations.Nullable;

public interface Portal {
	@Nullable TeleportTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos pos);

	default int getPortalTransitionTime(ServerLevel level, Entity entity) {
		return 0;
	}
}
