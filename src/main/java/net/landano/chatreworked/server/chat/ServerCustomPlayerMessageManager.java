package net.landano.chatreworked.server.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.EditMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.PlayerChatMessageS2C;
import net.landano.chatreworked.common.network.packets.QuittingDeletedImagesS2C;
import net.landano.chatreworked.server.chat.image.ServerChatImage;
import net.landano.chatreworked.server.chat.image.ServerChatImageStore;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The custom messages the server has sent: every one by id, so its owner can edit it, and those
 * with images by owner, since only they hold server storage.
 */
public final class ServerCustomPlayerMessageManager {
    /**
     * Only messages with at least one image are listed here, so text-only messages never count
     * toward storage.
     */
    private static final Map<UUID, List<CustomPlayerChatMessage>> messagesByOwner = new HashMap<>();
    private static final Map<UUID, CustomPlayerChatMessage> messagesById = new HashMap<>();

    private ServerCustomPlayerMessageManager() {
    }

    /**
     * Every message goes into the id map so its owner can edit it; an image count of 0 or less
     * keeps it out of the owner lists.
     */
    public static void record(CustomPlayerChatMessage message) {
        messagesById.put(message.id(), message);
        if (message.images() > 0) {
            messagesByOwner.computeIfAbsent(message.owner(), ignored -> new ArrayList<>()).add(message);
        }
    }

    /**
     * Only the owner may edit; everyone gets the new text with the images, reply target and
     * {@code @everyone} right unchanged, marked edited.
     */
    public static void handleEdit(ServerPlayer player, EditMessageC2SPacket packet) {
        CustomPlayerChatMessage message = messagesById.get(packet.messageId());
        // Unknown ids and edits by anyone but the owner are dropped without a reply.
        if (message == null || !message.owner().equals(player.getUUID())) {
            return;
        }

        CustomPlayerChatMessage edited = new CustomPlayerChatMessage(message.id(), message.owner(), message.ownerUsername(),
                packet.text(), message.replyingTo(), message.images(), true, message.canAtEveryone());
        // The owner list still holds the older object, but only its id is read there, so storage
        // counts and removal are unaffected.
        messagesById.put(edited.id(), edited);
        ModNetworking.sendToAll(player.server, new PlayerChatMessageS2C(edited));
    }

    /**
     * Full and preview bytes of every image the owner's messages still hold on the server.
     */
    public static long storedImageBytes(UUID owner) {
        long total = 0;
        for (CustomPlayerChatMessage message : messagesByOwner.getOrDefault(owner, List.of())) {
            for (ServerChatImage image : ServerChatImageStore.imagesForMessage(message.id())) {
                // A missing form counts as 0, so an image holding only a preview adds just the
                // preview's length.
                total += (image.hasFull() ? image.fullBytes().length : 0) + (image.hasPreview() ? image.previewBytes().length : 0);
            }
        }

        return total;
    }

    /**
     * Called while the owner is still listed, so the owner is skipped when telling the others.
     */
    public static void removeImagesForPlayer(MinecraftServer server, UUID owner) {
        // Removing the list first means a second call for the same owner returns early instead of
        // telling everyone again. messagesById keeps these messages, so they stay editable after
        // their images are gone.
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

    /**
     * Also empties the image store, so no image outlives the message records that count it.
     */
    public static void clear() {
        messagesByOwner.clear();
        messagesById.clear();
        ServerChatImageStore.clear();
    }
}
