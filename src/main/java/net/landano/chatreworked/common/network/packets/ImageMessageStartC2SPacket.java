/*
 * Opens a message from client to server: its id, its text, an optional reply target and the
 * metadata of the images to follow. decode reads exactly what encode writes, in the same order.
 * The text is capped at CustomPlayerChatMessage.maxContentLength on both sides, and each manifest
 * entry is written and read by ChatImageMeta itself.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Opens a message: its text, reply target and the list of images that uploads will follow for.
 * An empty manifest makes it a plain text message.
 */
public record ImageMessageStartC2SPacket(
        UUID messageId,
        String text,
        Optional<UUID> replyTo,
        List<ChatImageMeta> manifest
) implements CustomPacketPayload {
    public static ImageMessageStartC2SPacket decode(FriendlyByteBuf buf) {
        UUID messageId = buf.readUUID();
        String text = buf.readUtf(CustomPlayerChatMessage.maxContentLength);
        // A reply target travels as a flag and then, only when the flag is true, a UUID. Without a
        // target the field costs one byte.
        Optional<UUID> replyTo = buf.readBoolean() ? Optional.of(buf.readUUID()) : Optional.empty();
        // The entry count comes first, so the reader knows how many ChatImageMeta records to
        // decode; a count of 0 gives an empty, text-only manifest.
        int count = buf.readVarInt();
        List<ChatImageMeta> manifest = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            manifest.add(ChatImageMeta.decode(buf));
        }

        return new ImageMessageStartC2SPacket(messageId, text, replyTo, manifest);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(messageId);
        buf.writeUtf(text, CustomPlayerChatMessage.maxContentLength);
        buf.writeBoolean(replyTo.isPresent());
        // The UUID follows only when present, matching the flag just written.
        replyTo.ifPresent(buf::writeUUID);
        buf.writeVarInt(manifest.size());
        // Entries go out in list order, so the manifest's positions are the same on both sides.
        manifest.forEach(meta -> meta.encode(buf));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ModPackets.IMAGE_MESSAGE_START_C2S.payloadType();
    }
}
