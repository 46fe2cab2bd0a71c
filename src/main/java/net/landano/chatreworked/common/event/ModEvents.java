/*
 * Hooks the mod into Balm's player login, player logout and server-starting events once init is
 * called. On login, each player is sent a snapshot of the current common config as an
 * UpdateClientChatConfigS2C packet. On logout, that player's rate-limit state and pending image
 * transactions are dropped, and so are their stored images when the config asks for it. On server
 * start, the common config is reloaded and the global message and rate-limit state is cleared.
 */
package net.landano.chatreworked.common.event;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.balm.api.event.PlayerLoginEvent;
import net.blay09.mods.balm.api.event.PlayerLogoutEvent;
import net.blay09.mods.balm.api.event.server.ServerStartingEvent;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.UpdateClientChatConfigS2C;
import net.landano.chatreworked.config.CommonConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.ServerCustomPlayerMessageManager;
import net.landano.chatreworked.server.chat.image.ServerChatImageTransactionManager;
import net.landano.chatreworked.server.network.ServerPacketRateLimiter;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ModEvents {
    private ModEvents() {
    }

    public static void init() {
        Balm.getEvents().onEvent(PlayerLoginEvent.class, event -> onPlayerJoin(event.getPlayer()));
        Balm.getEvents().onEvent(PlayerLogoutEvent.class, event -> onPlayerQuit(event.getPlayer()));
        Balm.getEvents().onEvent(ServerStartingEvent.class, event -> onServerStarting(event.getServer()));
    }

    private static void onPlayerJoin(ServerPlayer player) {
        // Values are read when the player joins, and this handler sends nothing more if the config
        // changes afterwards.
        CommonConfig config = ModConfigs.COMMON.get();
        ModNetworking.sendToPlayer(player, new UpdateClientChatConfigS2C(
                config.images.allowImages,
                config.images.maxMessageImages,
                config.images.maxImageSizeKiB,
                config.playerMessageFormat,
                config.atEveryonePermission
        ));
    }

    private static void onPlayerQuit(ServerPlayer player) {
        // These two cleanups run whatever the delete-on-quit setting says.
        ServerPacketRateLimiter.removePlayer(player.getUUID());
        ServerChatImageTransactionManager.removePendingForPlayer(player.server, player.getUUID());

        // The early return leaves the player's stored images on the server.
        if (!ModConfigs.COMMON.get().images.deletePlayerImagesOnQuitting) {
            return;
        }

        ServerCustomPlayerMessageManager.removeImagesForPlayer(player.server, player.getUUID());
    }

    private static void onServerStarting(MinecraftServer server) {
        // The reload runs first so that handlers during this server's lifetime see the file's
        // current values, and the cleared stores start empty for the new server.
        ModConfigs.COMMON.reload();
        ServerCustomPlayerMessageManager.clear();
        ServerPacketRateLimiter.clear();
    }
}
