/*
 * Marks the end of the upload named by transferId, the same id that the start packet and each
 * chunk carry. The server can only check the collected bytes once this arrives.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ImageUploadFinishC2SPacket(UUID transferId) implements CustomPacketPayload {
    public static ImageUploadFinishC2SPacket decode(FriendlyByteBuf buf) {
        return new ImageUploadFinishC2SPacket(buf.readUUID());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(transferId);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ModPackets.IMAGE_UPLOAD_FINISH_C2S.payloadType();
    }
}
