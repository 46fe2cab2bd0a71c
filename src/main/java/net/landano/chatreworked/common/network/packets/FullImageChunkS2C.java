/*
 * Carries one slice of a stored image from server to client, with the image's full details in
 * every slice. encode writes nine fields in a fixed order and decode reads them back in that same
 * order. Changing one side without the other shifts every later field.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * One slice of a full image. Every slice repeats the image's details, so the client needs no
 * separate start packet and can check the whole against totalBytes and sha256.
 */
public record FullImageChunkS2C(
        UUID messageId,
        UUID imageId,
        int index,
        String fileName,
        int totalBytes,
        int totalChunks,
        String sha256,
        int chunkIndex,
        byte[] bytes
) implements CustomPacketPayload {
    /**
     * The 64-character caps match encode; a lowercase hex SHA-256 is exactly 64 characters, so it
     * fits with no room to spare.
     */
    public static FullImageChunkS2C decode(FriendlyByteBuf buf) {
        return new FullImageChunkS2C(
                buf.readUUID(),
                buf.readUUID(),
                buf.readVarInt(),
                buf.readUtf(64),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readUtf(64),
                buf.readVarInt(),
                buf.readByteArray()
        );
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(messageId);
        buf.writeUUID(imageId);
        buf.writeVarInt(index);
        buf.writeUtf(fileName, 64);
        buf.writeVarInt(totalBytes);
        buf.writeVarInt(totalChunks);
        buf.writeUtf(sha256, 64);
        buf.writeVarInt(chunkIndex);
        // writeByteArray puts the length before the bytes, so readByteArray knows where this slice
        // ends.
        buf.writeByteArray(bytes);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ModPackets.FULL_IMAGE_CHUNK_S2C.payloadType();
    }
}
