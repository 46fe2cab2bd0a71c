/*
 * Carries the message UUID and the image UUID that name one image for the server to send in full.
 * Both UUIDs are written in a fixed order, so the payload is always 32 bytes.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Asks for one image's full bytes; the viewer repeats it until they arrive.
 */
public record FullImageRequestC2SPacket(UUID messageId, UUID imageId) implements CustomPacketPayload {
    public static FullImageRequestC2SPacket decode(FriendlyByteBuf buf) {
        return new FullImageRequestC2SPacket(buf.readUUID(), buf.readUUID());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(messageId);
        buf.writeUUID(imageId);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ModPackets.FULL_IMAGE_REQUEST_C2S.payloadType();
    }
}
