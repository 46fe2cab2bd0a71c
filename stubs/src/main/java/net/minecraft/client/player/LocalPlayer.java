// Stand-in for Minecraft: the player this client controls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    /**
     * Vanilla's constructor also takes the client, the level and more.
     */
    public LocalPlayer(GameProfile gameProfile, ClientPacketListener connection) {
        super(gameProfile);
        this.connection = connection;
    }

    /** The action bar above the hotbar, or a line in the chat. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft minecraft = Minecraft.getInstance();
        if (actionBar) {
            minecraft.gui.setOverlayMessage(message, false);
        } else {
            minecraft.gui.getChat().addMessage(message);
        }
    }
}
