/*
 * Closes the message opened by an ImageMessageStartC2SPacket with the same messageId. It carries
 * only that UUID and no result, so it says nothing about whether the uploads succeeded.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Sent once after every start packet, also when the client gave up part way.
 */
public record ImageMessageFinishC2SPacket(UUID messageId) implements CustomPacketPayload {
    public static ImageMessageFinishC2SPacket decode(FriendlyByteBuf buf) {
        return new ImageMessageFinishC2SPacket(buf.readUUID());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(messageId);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ModPackets.IMAGE_MESSAGE_FINISH_C2S.payloadType();
    }
}
