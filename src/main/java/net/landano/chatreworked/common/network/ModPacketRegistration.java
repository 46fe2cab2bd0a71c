/*
 * Registers six client-bound and seven server-bound payloads with Balm. Each registration pairs a
 * ModPackets payload type and packet class with an encoder that calls the packet's encode, a
 * decode factory and a handler. The client-bound handlers ignore the player argument and forward
 * only the packet to ClientPacketHandlers. The server-bound handlers are method references into
 * the server-side managers, which receive both the sending player and the packet. Both sides run
 * this same list, so every type's encode and decode must write and read fields in the same order.
 */
package net.landano.chatreworked.common.network;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.client.network.ClientPacketHandlers;
import net.landano.chatreworked.common.network.packets.EditMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.FullImageChunkS2C;
import net.landano.chatreworked.common.network.packets.FullImageRequestC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageErrorS2C;
import net.landano.chatreworked.common.network.packets.ImageMessageFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadChunkC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadStartC2SPacket;
import net.landano.chatreworked.common.network.packets.MessageImagesS2C;
import net.landano.chatreworked.common.network.packets.PlayerChatMessageS2C;
import net.landano.chatreworked.common.network.packets.QuittingDeletedImagesS2C;
import net.landano.chatreworked.common.network.packets.UpdateClientChatConfigS2C;
import net.landano.chatreworked.server.chat.ServerCustomPlayerMessageManager;
import net.landano.chatreworked.server.chat.image.ServerChatImageTransactionManager;

/**
 * Client handlers are called from inside lambdas, so their class only loads when a packet arrives
 * on a client; a dedicated server never loads it.
 */
public final class ModPacketRegistration {
    private ModPacketRegistration() {
    }

    /**
     * Registration only declares codecs and handlers; nothing is sent here.
     */
    public static void registerPackets() {
        var networking = Balm.getNetworking();

        // The encoder lambda adapts the packet's own encode method to Balm's (buffer, packet)
        // shape. A field added to encode without a matching read in decode would shift every later
        // field on the wire.
        networking.registerClientboundPacket(ModPackets.UPDATE_CLIENT_CHAT_CONFIG_S2C.payloadType(), UpdateClientChatConfigS2C.class,
                (buf, packet) -> packet.encode(buf), UpdateClientChatConfigS2C::decode,
                (player, packet) -> ClientPacketHandlers.handleChatConfig(packet));
        // Edited and new messages share this one payload; handlePlayerMessage tells them apart by
        // the edited flag.
        networking.registerClientboundPacket(ModPackets.PLAYER_CHAT_MESSAGE_S2C.payloadType(), PlayerChatMessageS2C.class,
                (buf, packet) -> packet.encode(buf), PlayerChatMessageS2C::decode,
                (player, packet) -> ClientPacketHandlers.handlePlayerMessage(packet));
        networking.registerClientboundPacket(ModPackets.IMAGE_ERROR_S2C.payloadType(), ImageErrorS2C.class,
                (buf, packet) -> packet.encode(buf), ImageErrorS2C::decode,
                (player, packet) -> ClientPacketHandlers.handleImageError(packet));
        // The handler clears both the stored previews and any half-received full images for each
        // listed message.
        networking.registerClientboundPacket(ModPackets.QUITTING_DELETED_IMAGES_S2C.payloadType(), QuittingDeletedImagesS2C.class,
                (buf, packet) -> packet.encode(buf), QuittingDeletedImagesS2C::decode,
                (player, packet) -> ClientPacketHandlers.handleQuittingDeletedImages(packet));
        // Handling this packet replaces the current screen with the image viewer.
        networking.registerClientboundPacket(ModPackets.MESSAGE_IMAGES_S2C.payloadType(), MessageImagesS2C.class,
                (buf, packet) -> packet.encode(buf), MessageImagesS2C::decode,
                (player, packet) -> ClientPacketHandlers.handleMessageImages(packet));
        // Chunks are handed over one by one as they arrive; the receiver drops any that are not
        // the next expected one.
        networking.registerClientboundPacket(ModPackets.FULL_IMAGE_CHUNK_S2C.payloadType(), FullImageChunkS2C.class,
                (buf, packet) -> packet.encode(buf), FullImageChunkS2C::decode,
                (player, packet) -> ClientPacketHandlers.handleFullImageChunk(packet));

        // Server-bound handlers are plain method references, so each manager method must accept
        // the sending player and the packet, in that order.
        networking.registerServerboundPacket(ModPackets.IMAGE_MESSAGE_START_C2S.payloadType(), ImageMessageStartC2SPacket.class,
                (buf, packet) -> packet.encode(buf), ImageMessageStartC2SPacket::decode,
                ServerChatImageTransactionManager::handleMessageStart);
        networking.registerServerboundPacket(ModPackets.IMAGE_UPLOAD_START_C2S.payloadType(), ImageUploadStartC2SPacket.class,
                (buf, packet) -> packet.encode(buf), ImageUploadStartC2SPacket::decode,
                ServerChatImageTransactionManager::handleUploadStart);
        networking.registerServerboundPacket(ModPackets.IMAGE_UPLOAD_CHUNK_C2S.payloadType(), ImageUploadChunkC2SPacket.class,
                (buf, packet) -> packet.encode(buf), ImageUploadChunkC2SPacket::decode,
                ServerChatImageTransactionManager::handleUploadChunk);
        networking.registerServerboundPacket(ModPackets.IMAGE_UPLOAD_FINISH_C2S.payloadType(), ImageUploadFinishC2SPacket.class,
                (buf, packet) -> packet.encode(buf), ImageUploadFinishC2SPacket::decode,
                ServerChatImageTransactionManager::handleUploadFinish);
        networking.registerServerboundPacket(ModPackets.IMAGE_MESSAGE_FINISH_C2S.payloadType(), ImageMessageFinishC2SPacket.class,
                (buf, packet) -> packet.encode(buf), ImageMessageFinishC2SPacket::decode,
                ServerChatImageTransactionManager::handleMessageFinish);
        // Full-image requests go to the same transaction manager that handles uploads.
        networking.registerServerboundPacket(ModPackets.FULL_IMAGE_REQUEST_C2S.payloadType(), FullImageRequestC2SPacket.class,
                (buf, packet) -> packet.encode(buf), FullImageRequestC2SPacket::decode,
                ServerChatImageTransactionManager::handleFullImageRequest);
        // Edits go to the message manager rather than the image manager. On the client, a message
        // is replaced in place only when it arrives as a player message with edited set.
        networking.registerServerboundPacket(ModPackets.EDIT_MESSAGE_C2S.payloadType(), EditMessageC2SPacket.class,
                (buf, packet) -> packet.encode(buf), EditMessageC2SPacket::decode,
                ServerCustomPlayerMessageManager::handleEdit);
    }
}
