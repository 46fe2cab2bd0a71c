package net.landano.chatreworked.common.network.packets;

import java.util.ArrayList;
import java.util.List;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Why the server dropped the sender's message: a translation key and its arguments, already
 * formatted as text so the client shows them as they are.
 */
public record ImageErrorS2C(String translationKey, List<String> args) implements CustomPacketPayload {
    /**
     * The key and each argument are capped at 256 characters. An empty argument list is written as
     * a count of 0.
     */
    public static ImageErrorS2C decode(FriendlyByteBuf buf) {
        String translationKey = buf.readUtf(256);
        int count = buf.readVarInt();
        List<String> args = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            args.add(buf.readUtf(256));
        }

        return new ImageErrorS2C(translationKey, args);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(translationKey, 256);
        buf.writeVarInt(args.size());
        // Any argument over 256 characters makes encoding fail; it is not cut short.
        args.forEach(arg -> buf.writeUtf(arg, 256));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ModPackets.IMAGE_ERROR_S2C.payloadType();
    }
}
