/*
 * Carries a client's request to replace the text of the message with messageId. decode reads the
 * fields in the order encode writes them: the UUID, then the text.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The new text of one of the sender's own messages; an edit keeps the message's images.
 */
public record EditMessageC2SPacket(UUID messageId, String text) implements CustomPacketPayload {
    public static EditMessageC2SPacket decode(FriendlyByteBuf buf) {
        // Reading uses the same maxContentLength cap as writing, so any text the client can encode
        // can also be decoded here.
        return new EditMessageC2SPacket(buf.readUUID(), buf.readUtf(CustomPlayerChatMessage.maxContentLength));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(messageId);
        buf.writeUtf(text, CustomPlayerChatMessage.maxContentLength);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ModPackets.EDIT_MESSAGE_C2S.payloadType();
    }
}
