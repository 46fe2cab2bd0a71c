/*
 * Carries the server's chat settings to a client: whether images are allowed, the per-message
 * image limit, the image size cap in KiB, the name/message format and the @everyone permission.
 * decode reads the fields in the same order that encode writes them.
 */
package net.landano.chatreworked.common.network.packets;

import net.landano.chatreworked.common.network.ModPackets;
import net.landano.chatreworked.config.CommonConfig;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record UpdateClientChatConfigS2C(
        boolean imagesAllowed,
        int imageLimit,
        int maxImageSizeKiB,
        String playerMessageFormat,
        CommonConfig.AtEveryonePermission atEveryonePermission
) implements CustomPacketPayload {
    /**
     * Matches the 256-character cut that CommonConfig.validate applies, so a validated format
     * always fits on the wire.
     */
    private static final int maxPlayerMessageFormatLength = 256;

    public static UpdateClientChatConfigS2C decode(FriendlyByteBuf buf) {
        return new UpdateClientChatConfigS2C(
                buf.readBoolean(),
                buf.readInt(),
                buf.readInt(),
                buf.readUtf(maxPlayerMessageFormatLength),
                buf.readEnum(CommonConfig.AtEveryonePermission.class)
        );
    }

    /**
     * The field order must stay identical to decode, because the buffer has no field tags.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(imagesAllowed);
        buf.writeInt(imageLimit);
        buf.writeInt(maxImageSizeKiB);
        buf.writeUtf(playerMessageFormat, maxPlayerMessageFormatLength);
        buf.writeEnum(atEveryonePermission);
    }

    /**
     * Returns the payload type registered in ModPackets, which identifies this payload on the
     * network.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ModPackets.UPDATE_CLIENT_CHAT_CONFIG_S2C.payloadType();
    }
}
