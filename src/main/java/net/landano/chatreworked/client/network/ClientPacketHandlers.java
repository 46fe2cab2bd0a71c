/*
 * Applies each packet the server sends to the client's static state. Config packets overwrite the
 * holders that the composer and message formatting read. Player messages go into the unified chat
 * store. Deletion notices clear image data and cached lines. Image manifests fill the image store
 * and open the viewer, and full-image chunks go to the reassembler. The error and image-list
 * handlers replace the current screen, passing it as the parent so closing the new screen returns
 * to it.
 */
package net.landano.chatreworked.client.network;

import java.util.UUID;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.ClientServerChatConfigHolder;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.chat.PlayerChatEntry;
import net.landano.chatreworked.client.chat.image.ClientChatImageStore;
import net.landano.chatreworked.client.chat.image.ClientFullImageReceiver;
import net.landano.chatreworked.client.screen.ChatImageUploadErrorScreen;
import net.landano.chatreworked.client.screen.ChatImageViewerScreen;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.packets.FullImageChunkS2C;
import net.landano.chatreworked.common.network.packets.ImageErrorS2C;
import net.landano.chatreworked.common.network.packets.MessageImagesS2C;
import net.landano.chatreworked.common.network.packets.PlayerChatMessageS2C;
import net.landano.chatreworked.common.network.packets.QuittingDeletedImagesS2C;
import net.landano.chatreworked.common.network.packets.UpdateClientChatConfigS2C;
import net.minecraft.client.Minecraft;

/**
 * Client ends of the mod's client-bound packets; kept apart from the packets so a dedicated server
 * never loads client classes.
 */
public final class ClientPacketHandlers {
    private ClientPacketHandlers() {
    }

    /**
     * All five settings are overwritten together from one packet; until the next config packet
     * arrives, the composer and formatting keep reading whatever values were set last.
     */
    public static void handleChatConfig(UpdateClientChatConfigS2C packet) {
        ClientServerChatConfigHolder.playerMessageFormat = packet.playerMessageFormat();
        ClientServerChatConfigHolder.atEveryonePermission = packet.atEveryonePermission();
        ClientChatComposerState.imagesAllowed = packet.imagesAllowed();
        ClientChatComposerState.maxImageAttachments = packet.imageLimit();
        ClientChatComposerState.maxImageSizeKiB = packet.maxImageSizeKiB();
    }

    /**
     * An edit arrives as the message again, marked edited, and replaces it in place.
     */
    public static void handlePlayerMessage(PlayerChatMessageS2C packet) {
        if (packet.message().edited()) {
            ClientUnifiedChatStore.editPlayerMessage(packet.message());
            return;
        }
        // Only new messages are stamped with the current GUI tick; editPlayerMessage above is
        // called without one.
        ClientUnifiedChatStore.addPlayerMessage(packet.message(), Minecraft.getInstance().gui.getGuiTicks());
    }

    public static void handleImageError(ImageErrorS2C packet) {
        Minecraft mc = Minecraft.getInstance();
        // The screen that was open becomes the dialog's parent, so Done or Escape returns to it.
        mc.setScreen(new ChatImageUploadErrorScreen(mc.screen, packet.translationKey(), packet.args()));
    }

    /**
     * The entries' cached lines are dropped so the "deleted" note is drawn on the next frame.
     */
    public static void handleQuittingDeletedImages(QuittingDeletedImagesS2C packet) {
        // The mark is added before the cache is dropped so the rebuilt lines see it. Removing the
        // half-received full images means a later chunk for this message, unless it is chunk 0,
        // finds no partial and is dropped.
        for (UUID messageId : packet.messageIds()) {
            ClientUnifiedChatStore.quittingDeletedImages.add(messageId);
            ClientChatImageStore.removeMessage(messageId);
            ClientFullImageReceiver.removeMessage(messageId);
            ClientUnifiedChatStore.findPlayerEntry(messageId).ifPresent(PlayerChatEntry::invalidateCache);
        }
    }

    public static void handleMessageImages(MessageImagesS2C packet) {
        ClientChatImageStore.putManifest(packet.messageId(), packet.manifest());
        // The manifest and previews lists are paired by position, so previews must hold at least
        // as many entries as the manifest. ModCommands builds both from the same filtered list, so
        // for example three listed images come with three previews.
        for (int i = 0; i < packet.manifest().size(); i++) {
            ChatImageMeta meta = packet.manifest().get(i);
            ClientChatImageStore.putPreview(packet.messageId(), meta.imageId(), meta.index(), meta.fileName(), packet.previews().get(i));
        }

        Minecraft mc = Minecraft.getInstance();
        // The viewer always opens on index 0; an empty manifest still opens it, showing its "no
        // images" text.
        mc.setScreen(new ChatImageViewerScreen(mc.screen, packet.messageId(), 0));
    }

    public static void handleFullImageChunk(FullImageChunkS2C packet) {
        // The order check, size check and hash check all happen in the receiver; only a complete,
        // matching image reaches the image store.
        ClientFullImageReceiver.receive(packet);
    }
}
