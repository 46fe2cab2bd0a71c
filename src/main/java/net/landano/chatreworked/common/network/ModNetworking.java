/*
 * Three static senders hand payloads to Balm's networking: to one player, to the server, or to
 * every player on the given server.
 */
package net.landano.chatreworked.common.network;

import net.blay09.mods.balm.api.Balm;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Thin wrapper over Balm's networking, so the mod's code names its direction in one place.
 */
public final class ModNetworking {
    private ModNetworking() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Balm.getNetworking().sendTo(player, payload);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Balm.getNetworking().sendToServer(payload);
    }

    /**
     * The server instance is passed through because Balm's sendToAll needs it to reach all
     * players.
     */
    public static void sendToAll(MinecraftServer server, CustomPacketPayload payload) {
        Balm.getNetworking().sendToAll(server, payload);
    }
}
