package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Announces one image's transfer; the server checks the chunks that follow against the size,
 * chunk count and SHA-256 given here.
 */
public record ImageUploadStartC2SPacket(
        UUID transferId,
        UUID messageId,
        UUID imageId,
        int index,
        String fileName,
        int totalBytes,
        int totalChunks,
        String sha256
) implements CustomPacketPayload {
    /**
     * The read order has to match encode: three UUIDs, index, file name, sizes, then the hash.
     */
    public static ImageUploadStartC2SPacket decode(FriendlyByteBuf buf) {
        return new ImageUploadStartC2SPacket(
                buf.readUUID(),
                buf.readUUID(),
                buf.readUUID(),
                buf.readVarInt(),
                buf.readUtf(64),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readUtf(64)
        );
    }

    public void encode(FriendlyByteBuf buf) {
        // The transferId lets the chunk and finish packets name this upload with a single id.
        buf.writeUUID(transferId);
        buf.writeUUID(messageId);
        buf.writeUUID(imageId);
        buf.writeVarInt(index);
        // Same 64 cap as ChatImageMeta's file name; a SHA-256 hex string is exactly 64 long.
        buf.writeUtf(fileName, 64);
        // Sizes are written as VarInts, so small counts take fewer bytes.
        buf.writeVarInt(totalBytes);
        buf.writeVarInt(totalChunks);
        buf.writeUtf(sha256, 64);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ModPackets.IMAGE_UPLOAD_START_C2S.payloadType();
    }
}
