// Stand-in for Minecraft's PlayerList: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    // A new player at the world spawn.
    public ServerPlayer placeNewPlayer() {
        LevelData.RespawnData respawn = server.getLevelData().getRespawnData();
        ServerLevel level = server.getLevel(respawn.dimension());
        ServerPlayer player = new ServerPlayer(server, level != null ? level : server.overworld());
        Vec3 pos = Vec3.atBottomCenterOf(respawn.pos());
        player.snapTo(pos.x, pos.y, pos.z, respawn.yaw(), respawn.pitch());
        players.add(player);
        return player;
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    public void tick() {
        for (ServerPlayer player : getPlayers()) {
            player.doTick();
        }
    }
}
