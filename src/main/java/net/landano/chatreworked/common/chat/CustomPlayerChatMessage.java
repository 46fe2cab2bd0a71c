package net.landano.chatreworked.common.chat;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * A player message as the server sends it to every client. Wire order is the record's order; the
 * reply target goes as a boolean followed by the UUID when present.
 */
public record CustomPlayerChatMessage(
        UUID id,
        UUID owner,
        String ownerUsername,
        String content,
        Optional<UUID> replyingTo,
        int images,
        boolean edited,
        boolean canAtEveryone
) {
    /**
     * Vanilla's chat box limit, so any text a player can type fits.
     */
    public static final int maxContentLength = 256;
    /**
     * A longer string makes encode or decode fail, so both sides must use the same limits.
     */
    private static final int maxUsernameLength = 64;

    public static CustomPlayerChatMessage decode(FriendlyByteBuf buf) {
        // The argument order must match encode's write order exactly.
        return new CustomPlayerChatMessage(
                buf.readUUID(),
                buf.readUUID(),
                buf.readUtf(maxUsernameLength),
                buf.readUtf(maxContentLength),
                buf.readBoolean() ? Optional.of(buf.readUUID()) : Optional.empty(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readBoolean()
        );
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(id);
        buf.writeUUID(owner);
        buf.writeUtf(ownerUsername, maxUsernameLength);
        buf.writeUtf(content, maxContentLength);
        buf.writeBoolean(replyingTo.isPresent());
        // The UUID is written only when the flag above is true, and decode reads it only then.
        replyingTo.ifPresent(buf::writeUUID);
        buf.writeVarInt(images);
        buf.writeBoolean(edited);
        buf.writeBoolean(canAtEveryone);
    }
}
