/*
 * Carries one slice of an upload, keyed by the transferId from the matching
 * ImageUploadStartC2SPacket. Fields are written and read in the same order: the id, the chunk
 * index, then the bytes.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * One slice of an upload; chunks must arrive in index order.
 */
public record ImageUploadChunkC2SPacket(UUID transferId, int chunkIndex, byte[] bytes) implements CustomPacketPayload {
    public static ImageUploadChunkC2SPacket decode(FriendlyByteBuf buf) {
        return new ImageUploadChunkC2SPacket(buf.readUUID(), buf.readVarInt(), buf.readByteArray());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(transferId);
        buf.writeVarInt(chunkIndex);
        // The bytes carry a length prefix, so a short last slice needs no padding.
        buf.writeByteArray(bytes);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ModPackets.IMAGE_UPLOAD_CHUNK_C2S.payloadType();
    }
}
