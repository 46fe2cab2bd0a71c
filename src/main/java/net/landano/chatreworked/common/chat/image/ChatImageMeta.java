/*
 * Holds an image's UUID, an index and a file name of at most 64 characters, and reads and writes
 * them on a network buffer in that order.
 */
package net.landano.chatreworked.common.chat.image;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record ChatImageMeta(UUID imageId, int index, String fileName) {
    public static ChatImageMeta decode(FriendlyByteBuf buf) {
        return new ChatImageMeta(
                buf.readUUID(),
                buf.readVarInt(),
                buf.readUtf(64)
        );
    }

    /**
     * Write order must mirror decode exactly, and a file name longer than 64 characters makes
     * writeUtf throw instead of being cut.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(imageId);
        buf.writeVarInt(index);
        buf.writeUtf(fileName, 64);
    }
}
