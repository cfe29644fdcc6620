// Stand-in for Minecraft's EndPortalBlock: the End portal, leading to the End platform and from the End home.
package net.minecraft.world.level.block;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.feature.EndPlatformFeature;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class EndPortalBlock extends Block implements Portal {
	public EndPortalBlock(Properties properties) {
		super(properties);
	}

	public @Nullable TeleportTransition getPortalDestination(ServerLevel currentLevel, Entity entity, BlockPos portalEntryPos) {
		if (currentLevel.dimension() == Level.END) {
			LevelData.RespawnData respawn = currentLevel.getRespawnData();
			ServerLevel home = currentLevel.getServer().getLevel(respawn.dimension());
			if (home == null) return null;
			if (entity instanceof ServerPlayer player) return player.findRespawnPositionAndUseSpawnBlock(false, TeleportTransition.DO_NOTHING);
			Vec3 spawn = Vec3.atBottomCenterOf(entity.adjustSpawnLocation(home, respawn.pos()));
			return new TeleportTransition(home, spawn, Vec3.ZERO, respawn.yaw(), respawn.pitch(),
					Relative.union(Relative.DELTA, Relative.ROTATION),
					TeleportTransition.PLAY_PORTAL_SOUND.then(TeleportTransition.PLACE_PORTAL_TICKET));
		}
		ServerLevel end = currentLevel.getServer().getLevel(Level.END);
		if (end == null) return null;
		BlockPos spawn = ServerLevel.END_SPAWN_POINT;
		EndPlatformFeature.createEndPlatform(end, spawn.below(), true);
		return new TeleportTransition(end, Vec3.atBottomCenterOf(spawn), Vec3.ZERO, Direction.WEST.toYRot(), 0.0F,
				Relative.union(Relative.DELTA, Set.of(Relative.X_ROT)),
				TeleportTransition.PLAY_PORTAL_SOUND.then(TeleportTransition.PLACE_PORTAL_TICKET));
	}
}
