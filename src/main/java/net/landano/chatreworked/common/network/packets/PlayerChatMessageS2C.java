package net.landano.chatreworked.common.network.packets;

import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A new player message for the chat, or an edited one to replace; its images are fetched
 * separately when a player opens them.
 */
public record PlayerChatMessageS2C(CustomPlayerChatMessage message) implements CustomPacketPayload {
    /**
     * The whole wire format lives in CustomPlayerChatMessage's decode and encode.
     */
    public static PlayerChatMessageS2C decode(FriendlyByteBuf buf) {
        return new PlayerChatMessageS2C(CustomPlayerChatMessage.decode(buf));
    }

    public void encode(FriendlyByteBuf buf) {
        message.encode(buf);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ModPackets.PLAYER_CHAT_MESSAGE_S2C.payloadType();
    }
}
