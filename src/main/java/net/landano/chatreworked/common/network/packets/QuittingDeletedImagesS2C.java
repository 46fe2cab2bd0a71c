/*
 * Lists the messages whose images the server deleted when their owner left. The count is written
 * first, then each UUID in list order, and decode rebuilds the list in that order. An empty list
 * encodes as a single zero.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Messages whose images the server deleted because their owner left.
 */
public record QuittingDeletedImagesS2C(List<UUID> messageIds) implements CustomPacketPayload {
    public static QuittingDeletedImagesS2C decode(FriendlyByteBuf buf) {
        // The count sets how many 16-byte UUIDs follow.
        int count = buf.readVarInt();
        List<UUID> messageIds = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            messageIds.add(buf.readUUID());
        }

        return new QuittingDeletedImagesS2C(messageIds);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(messageIds.size());
        messageIds.forEach(buf::writeUUID);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ModPackets.QUITTING_DELETED_IMAGES_S2C.payloadType();
    }
}
