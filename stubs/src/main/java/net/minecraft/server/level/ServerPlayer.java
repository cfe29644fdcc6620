// Stand-in for Minecraft's ServerPlayer: a player entity on the server.
package net.minecraft.server.level;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
	private final MinecraftServer server;
	public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

	public ServerPlayer(MinecraftServer server, ServerLevel level) {
		super(EntityTypes.PLAYER, level);
		this.server = server;
		// The text client's player is moved only by typed positions and teleports: it flies.
		setNoGravity(true);
	}

	public ServerLevel level() { return (ServerLevel) super.level(); }

	// The player list ticks players, so the level's entity tick leaves them alone.
	public void tick() {}
	public void doTick() { super.tick(); }

	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(server, level(), position(), this, false);
	}

	// Without beds or anchors the player respawns at the world spawn.
	public TeleportTransition findRespawnPositionAndUseSpawnBlock(boolean useCharge, TeleportTransition.PostTeleportTransition postTeleportTransition) {
		LevelData.RespawnData respawn = server.getLevelData().getRespawnData();
		ServerLevel level = server.getLevel(respawn.dimension());
		if (level == null) level = server.overworld();
		return new TeleportTransition(level, Vec3.atBottomCenterOf(adjustSpawnLocation(level, respawn.pos())), Vec3.ZERO, respawn.yaw(), respawn.pitch(), Set.of(), postTeleportTransition);
	}
}
