// Stand-in for Minecraft: a player as the integrated server sees it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.server = server;
    }

    /** Operators have vanilla's default op level 4, everyone else 0. */
    public boolean hasPermissions(int level) {
        // Vanilla uses each operator's stored level; here every op has 4.
        return (server.getPlayerList().isOp(getGameProfile()) ? 4 : 0) >= level;
    }

    /** Only the local player has a client to show it; other players exist on the server alone. */
    public void sendSystemMessage(Component message) {
        if (server.getLocalPlayer() == this) {
            Minecraft.getInstance().gui.getChat().addMessage(message);
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }
}
