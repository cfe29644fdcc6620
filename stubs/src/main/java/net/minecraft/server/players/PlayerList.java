// Stand-in for Minecraft's PlayerList: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
	private final List<ServerPlayer> players = new ArrayList<>();

	public List<ServerPlayer> getPlayers() { return List.copyOf(players); }

	public void tick() {
		for (ServerPlayer player : getPlayers()) player.doTick();
	}

	/**
	 * Unlike Minecraft, sends no login packets or join message; it only adds the player and logs.
	 */
	public void placeNewPlayer(ServerPlayer player) {
		players.add(player);
		player.level().addFreshEntity(player);
		MinecraftServer.LOGGER.info("Player {} joined in {} at {}", player.getUUID(), player.level().dimension().identifier(), player.blockPosition());
	}

	public void remove(ServerPlayer player) {
		players.remove(player);
		player.discard();
		MinecraftServer.LOGGER.info("Player {} left the game", player.getUUID());
	}
}
