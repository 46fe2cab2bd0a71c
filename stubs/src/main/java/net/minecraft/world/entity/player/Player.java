// Stand-in for Minecraft: a player, on either side, identified by its game profile.
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;

public abstract class Player {
    private final GameProfile gameProfile;

    protected Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    /** Nothing to show on the base player; the client and server players show or send it. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }
}
