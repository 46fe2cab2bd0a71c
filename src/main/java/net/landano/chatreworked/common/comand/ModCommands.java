package net.landano.chatreworked.common.comand;

import java.util.List;
import java.util.UUID;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.MessageImagesS2C;
import net.landano.chatreworked.server.chat.image.ServerChatImage;
import net.landano.chatreworked.server.chat.image.ServerChatImageStore;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server commands of the mod.
 */
public final class ModCommands {
    private ModCommands() {
    }

    /**
     * {@code /chatreworked_images <messageId>} is what a player message's image label runs; it
     * opens the viewer on the running player's client.
     */
    public static void register() {
        Balm.getCommands().register(dispatcher -> dispatcher.register(Commands.literal("chatreworked_images")
                .then(Commands.argument("messageId", UuidArgument.uuid())
                        .executes(context -> {
                            // Fails for a source without a player, such as the console.
                            sendMessageImages(context.getSource().getPlayerOrException(), UuidArgument.getUuid(context, "messageId"));
                            // Reports one success to the dispatcher.
                            return 1;
                        }))));
    }

    /**
     * Only images whose preview exists are listed, so a message still uploading, or an unknown
     * one, gives an empty list and the viewer shows its "no images" text.
     */
    private static void sendMessageImages(ServerPlayer player, UUID messageId) {
        // The metadata and preview lists both come from this one filtered list, so they line up by
        // index.
        List<ServerChatImage> images = ServerChatImageStore.imagesForMessage(messageId).stream()
                .filter(ServerChatImage::hasPreview)
                .toList();
        ModNetworking.sendToPlayer(player, new MessageImagesS2C(
                messageId,
                images.stream().map(image -> new ChatImageMeta(image.imageId(), image.index(), image.fileName())).toList(),
                images.stream().map(ServerChatImage::previewBytes).toList()
        ));
    }
}
