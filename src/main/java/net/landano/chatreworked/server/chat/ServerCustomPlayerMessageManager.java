package net.landano.chatreworked.server.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.QuittingDeletedImagesS2C;
import net.landano.chatreworked.server.chat.image.ServerChatImage;
import net.landano.chatreworked.server.chat.image.ServerChatImageStore;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The custom messages the server has sent, by owner. Only messages with images are kept, since
 * only they hold server storage.
 */
public final class ServerCustomPlayerMessageManager {
    private static final Map<UUID, List<CustomPlayerChatMessage>> messagesByOwner = new HashMap<>();

    private ServerCustomPlayerMessageManager() {
    }

    public static void record(CustomPlayerChatMessage message) {
        if (message.images() > 0) {
            messagesByOwner.computeIfAbsent(message.owner(), ignored -> new ArrayList<>()).add(message);
        }
    }

    /**
     * Full and preview bytes of every image the owner's messages still hold on the server.
     */
    public static long storedImageBytes(UUID owner) {
        long total = 0;
        for (CustomPlayerChatMessage message : messagesByOwner.getOrDefault(owner, List.of())) {
            for (ServerChatImage image : ServerChatImageStore.imagesForMessage(message.id())) {
                total += (image.hasFull() ? image.fullBytes().length : 0) + (image.hasPreview() ? image.previewBytes().length : 0);
            }
        }

        return total;
    }

    /**
     * Called while the owner is still listed, so the owner is skipped when telling the others.
     */
    public static void removeImagesForPlayer(MinecraftServer server, UUID owner) {
        List<CustomPlayerChatMessage> removed = messagesByOwner.remove(owner);
        if (removed == null) {
            return;
        }

        List<UUID> messageIds = removed.stream().map(CustomPlayerChatMessage::id).toList();
        messageIds.forEach(ServerChatImageStore::removeMessage);

        QuittingDeletedImagesS2C packet = new QuittingDeletedImagesS2C(messageIds);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.getUUID().equals(owner)) {
                ModNetworking.sendToPlayer(player, packet);
            }
        }
    }

    public static void clear() {
        messagesByOwner.clear();
        ServerChatImageStore.clear();
    }
}
