// Stand-in for Minecraft: the integrated server, with one client (the local player's).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.balm.api.event.PlayerLoginEvent;
import net.blay09.mods.balm.api.event.PlayerLogoutEvent;
import net.blay09.mods.balm.api.event.server.ServerStartingEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private static MinecraftServer current;

    private final PlayerList playerList = new PlayerList();
    private Commands commands;
    private ServerPlayer localPlayer;

    /** Host: the running server, or null. */
    public static MinecraftServer current() {
        return current;
    }

    /** Host: builds the command tree from every Balm registration, then fires server starting. */
    public void start() {
        current = this;
        commands = new Commands();
        Balm.getCommands().registerAll(commands.getDispatcher());
        Balm.getEvents().fireEvent(new ServerStartingEvent(this));
    }

    /** Host: logs a player in; the local one gets the client's player, level and user. */
    public ServerPlayer login(String name, UUID id, boolean local) {
        GameProfile profile = new GameProfile(id, name);
        ServerPlayer player = new ServerPlayer(this, profile);
        playerList.getPlayers().add(player);
        if (local) {
            localPlayer = player;
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.player = new LocalPlayer(profile, new ClientPacketListener(player));
            minecraft.level = new ClientLevel();
            minecraft.user = new User(name, id);
        }
        Balm.getEvents().fireEvent(new PlayerLoginEvent(player));
        return player;
    }

    /** Host: logout event first, while the player is still online, as vanilla does. */
    public void logout(ServerPlayer player) {
        Balm.getEvents().fireEvent(new PlayerLogoutEvent(player));
        playerList.getPlayers().remove(player);
        if (player == localPlayer) {
            localPlayer = null;
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.player = null;
            minecraft.level = null;
        }
    }

    /** Host: a vanilla chat line, shown by the one client there is. */
    public void broadcastChat(ServerPlayer sender, String text) {
        if (localPlayer != null) {
            Minecraft.getInstance().gui.getChat().addMessage(
                    Component.literal("<" + sender.getGameProfile().getName() + "> " + text));
        }
    }

    /** Host: a command typed or clicked by that player, with or without its slash. */
    public void runCommand(ServerPlayer player, String command) {
        commands.performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** Host: the player whose client this is, or null. */
    public ServerPlayer getLocalPlayer() {
        return localPlayer;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /**
     * Runs the task at once; vanilla queues it for the server thread when called from another
     * thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    /** Host: everyone is logged out, as when a server shuts down. */
    public void stop() {
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            logout(player);
        }
        if (current == this) {
            current = null;
        }
    }
}
