// Stand-in for Minecraft's ClientPacketListener: the client's connection to the integrated server, and its player there.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The game's listener exchanges packets over a network connection; this one runs each request
 * directly as a task on the server thread, with no packets in between.
 */
public class ClientPacketListener {
	private static final int VIEW_DISTANCE = 2;
	private final MinecraftServer server;
	private final Set<Long> requested = new HashSet<>();
	private ClientLevel requestedIn;
	private ServerPlayer player;

	public ClientPacketListener(MinecraftServer server) {
		this.server = server;
	}

	private void onServer(Runnable task) {
		CompletableFuture<Void> done = new CompletableFuture<>();
		server.execute(() -> {
			try {
				task.run();
				done.complete(null);
			} catch (Throwable failure) {
				done.completeExceptionally(failure);
			}
		});
		done.join();
	}

	// Configuration, then the player joins at the world spawn.
	public ServerPlayer configure() {
		onServer(() -> {
			new ServerConfigurationPacketListenerImpl(server, ClientConfigurationNetworking.channels(),
					ClientConfigurationNetworking::receive).startConfiguration();
			player = new ServerPlayer(server, server.overworld());
			player.teleport(player.findRespawnPositionAndUseSpawnBlock(false, TeleportTransition.DO_NOTHING));
			server.getPlayerList().placeNewPlayer(player);
		});
		return player;
	}

	public void disconnect() {
		onServer(() -> server.getPlayerList().remove(player));
	}

	/**
	 * In the game the server chooses which chunks to send; here the client pulls a 5 by 5 square
	 * of chunks around the entity, each only once per level, and never drops chunks that fall out
	 * of range.
	 */
	public void requestChunks(ClientLevel level, ServerLevel serverLevel, Entity around) {
		if (requestedIn != level) requested.clear();
		requestedIn = level;
		int cx = (int) Math.floor(around.getX()) >> 4;
		int cz = (int) Math.floor(around.getZ()) >> 4;
		for (int x = cx - VIEW_DISTANCE; x <= cx + VIEW_DISTANCE; x++) {
			for (int z = cz - VIEW_DISTANCE; z <= cz + VIEW_DISTANCE; z++) {
				if (requested.add((long) x << 32 | (z & 0xFFFFFFFFL))) {
					int chunkX = x;
					int chunkZ = z;
					server.execute(() -> level.receiveChunk(serverLevel.getChunk(chunkX, chunkZ)));
				}
			}
		}
	}

	public void sendCommand(String command) {
		server.execute(() -> {
			try {
				Commands commands = server.getCommands();
				commands.performCommand(commands.getDispatcher().parse(command, player.createCommandSourceStack()), command);
			} catch (RuntimeException e) {
				System.out.println("Command failed: " + e);
			}
		});
	}

	public void sendPosition(double x, double y, double z) {
		server.execute(() -> player.setPos(x, y, z));
	}

	// Typed actions, handled as the game handles their packets: `use <item>`, `use <item> on <x> <y> <z>` (its top face),
	// `break <x> <y> <z>`; the outcome is printed, and the map a use put in the hand.
	public void sendAction(String[] words) {
		server.execute(() -> {
			ServerLevel level = player.level();
			BlockPos pos = words.length == 4 || words.length == 6 ? new BlockPos(Integer.parseInt(words[words.length - 3]),
					Integer.parseInt(words[words.length - 2]), Integer.parseInt(words[words.length - 1])) : null;
			ItemStack stack = new ItemStack(words[1], 1, -1);
			ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
			Object outcome;
			if (words[0].equals("break")) {
				player.gameMode.handleBlockBreakAction(pos, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, Direction.UP, level.getMaxY(), 0);
				outcome = level.getBlockState(pos);
			} else if (pos == null) {
				outcome = player.gameMode.useItem(player, level, stack, InteractionHand.MAIN_HAND);
			} else {
				outcome = player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atBottomCenterOf(pos.above()), Direction.UP, pos));
			}
			ItemStack now = player.getItemInHand(InteractionHand.MAIN_HAND);
			MapItemSavedData map = now == held ? null : MapItem.getSavedData(now, level);
			System.out.println("  " + String.join(" ", words) + ": " + outcome + (map == null ? "" : ", map of " + map.dimension.identifier()));
		});
	}
}
