/*
 * Carries a message's image metadata together with one preview byte array per entry, from server
 * to client. Each entry goes out as its ChatImageMeta followed at once by its preview. This
 * pairing lets decode rebuild two lists whose positions match.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A message's image list with one preview per entry, in the same order; an empty list means the
 * server holds no images for it.
 */
public record MessageImagesS2C(UUID messageId, List<ChatImageMeta> manifest, List<byte[]> previews) implements CustomPacketPayload {
    public static MessageImagesS2C decode(FriendlyByteBuf buf) {
        UUID messageId = buf.readUUID();
        int count = buf.readVarInt();
        List<ChatImageMeta> manifest = new ArrayList<>();
        List<byte[]> previews = new ArrayList<>();
        // Reading meta and preview in turn keeps the i-th preview with the i-th manifest entry.
        for (int i = 0; i < count; i++) {
            manifest.add(ChatImageMeta.decode(buf));
            previews.add(buf.readByteArray());
        }

        return new MessageImagesS2C(messageId, manifest, previews);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(messageId);
        buf.writeVarInt(manifest.size());
        // The loop follows the manifest's size, so previews must hold at least as many entries or
        // get(i) throws. Any extra previews are not sent.
        for (int i = 0; i < manifest.size(); i++) {
            manifest.get(i).encode(buf);
            buf.writeByteArray(previews.get(i));
        }
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ModPackets.MESSAGE_IMAGES_S2C.payloadType();
    }
}
