/*
 * Holds one typed id per custom packet of the mod. Each id keeps a path name and, once init has
 * run, a payload Type whose ResourceLocation joins ChatReworked.MOD_ID with that name. The ids
 * exist as soon as the class loads, but their Types are built only in init. Every packet record's
 * type() reads its Type through payloadType(), so init must run before any packet is registered or
 * sent. Until then payloadType() returns null.
 */
package net.landano.chatreworked.common.network;

import java.util.List;

import net.landano.chatreworked.ChatReworked;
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
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * One id per packet, named {@code chatreworked:<name>}; the payload types are built in init, before
 * ModPacketRegistration registers them.
 */
public final class ModPackets {
    /**
     * Each name is only the path part of the id. Names must differ, since two equal names would
     * give equal ResourceLocations.
     */
    public static final PacketId<UpdateClientChatConfigS2C> UPDATE_CLIENT_CHAT_CONFIG_S2C = new PacketId<>("update_client_chat_config");
    public static final PacketId<PlayerChatMessageS2C> PLAYER_CHAT_MESSAGE_S2C = new PacketId<>("player_chat_message");
    public static final PacketId<ImageErrorS2C> IMAGE_ERROR_S2C = new PacketId<>("image_error");
    public static final PacketId<QuittingDeletedImagesS2C> QUITTING_DELETED_IMAGES_S2C = new PacketId<>("quitting_deleted_images");
    public static final PacketId<MessageImagesS2C> MESSAGE_IMAGES_S2C = new PacketId<>("message_images");
    public static final PacketId<FullImageChunkS2C> FULL_IMAGE_CHUNK_S2C = new PacketId<>("full_image_chunk");
    public static final PacketId<ImageMessageStartC2SPacket> IMAGE_MESSAGE_START_C2S = new PacketId<>("image_message_start");
    public static final PacketId<ImageUploadStartC2SPacket> IMAGE_UPLOAD_START_C2S = new PacketId<>("image_upload_start");
    public static final PacketId<ImageUploadChunkC2SPacket> IMAGE_UPLOAD_CHUNK_C2S = new PacketId<>("image_upload_chunk");
    public static final PacketId<ImageUploadFinishC2SPacket> IMAGE_UPLOAD_FINISH_C2S = new PacketId<>("image_upload_finish");
    public static final PacketId<ImageMessageFinishC2SPacket> IMAGE_MESSAGE_FINISH_C2S = new PacketId<>("image_message_finish");
    public static final PacketId<FullImageRequestC2SPacket> FULL_IMAGE_REQUEST_C2S = new PacketId<>("full_image_request");
    public static final PacketId<EditMessageC2SPacket> EDIT_MESSAGE_C2S = new PacketId<>("edit_message");

    private ModPackets() {
    }

    /**
     * Builds the Type for each id in the list below. A constant that is declared but left out of
     * this list keeps a null type for good.
     */
    public static void init() {
        // The list names all thirteen constants declared above; a new packet id has to be added
        // here as well.
        for (PacketId<?> id : List.of(
                UPDATE_CLIENT_CHAT_CONFIG_S2C, PLAYER_CHAT_MESSAGE_S2C, IMAGE_ERROR_S2C, QUITTING_DELETED_IMAGES_S2C,
                MESSAGE_IMAGES_S2C, FULL_IMAGE_CHUNK_S2C, IMAGE_MESSAGE_START_C2S, IMAGE_UPLOAD_START_C2S,
                IMAGE_UPLOAD_CHUNK_C2S, IMAGE_UPLOAD_FINISH_C2S, IMAGE_MESSAGE_FINISH_C2S, FULL_IMAGE_REQUEST_C2S,
                EDIT_MESSAGE_C2S
        )) {
            id.createType();
        }
    }

    /**
     * The type parameter ties each id to its payload record, so payloadType() hands back a Type of
     * that record without casts.
     */
    public static final class PacketId<T extends CustomPacketPayload> {
        private final String name;
        /**
         * Not final, because it is set after construction by createType; it is null before init.
         */
        private CustomPacketPayload.Type<T> type;

        /**
         * Private, so ids can only be the constants of ModPackets.
         */
        private PacketId(String name) {
            this.name = name;
        }

        private void createType() {
            type = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(ChatReworked.MOD_ID, name));
        }

        /**
         * Returns whatever createType last stored, with no check; callers before init get null.
         */
        public CustomPacketPayload.Type<T> payloadType() {
            return type;
        }
    }
}
