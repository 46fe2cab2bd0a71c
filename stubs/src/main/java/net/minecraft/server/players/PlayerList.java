// Stand-in for Minecraft: the integrated server's online players and operators.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    /** The live list, as in vanilla; the server adds and removes players through it. */
    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }

    public void op(ServerPlayer player) {
        ops.add(player.getUUID());
    }
}
