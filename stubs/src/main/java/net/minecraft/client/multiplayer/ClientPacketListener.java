// Stand-in for Minecraft: the client's connection, wired straight to its player on the integrated server.
package net.minecraft.client.multiplayer;

import java.util.Collection;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer player;

    public ClientPacketListener(ServerPlayer player) {
        this.player = player;
    }

    /** Everyone the server has online, as the tab list would show them. */
    public Collection<PlayerInfo> getOnlinePlayers() {
        return player.server.getPlayerList().getPlayers().stream()
                .map(online -> new PlayerInfo(online.getGameProfile()))
                .toList();
    }

    public void sendChat(String message) {
        player.server.broadcastChat(player, message);
    }

    /** The command without its slash, as vanilla sends it. */
    public void sendCommand(String command) {
        player.server.runCommand(player, command);
    }
}
