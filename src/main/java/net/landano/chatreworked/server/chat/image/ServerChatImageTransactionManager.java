/*
 * Runs the server side of a multi-packet image chat upload. A message start registers a pending
 * message and, for image messages, store placeholders. Each image then gets an upload start,
 * ordered chunks appended to a buffer, and an upload finish that checks length, hash and format.
 * The message finish compresses every upload, builds previews, applies a per-player storage cap,
 * stores the images, records the message and broadcasts it. The two maps are the shared state, and
 * each upload points at its message, so reject and finish can drop a message's uploads by
 * identity. Full-image requests are answered separately from the store, in fixed-size chunks.
 */
package net.landano.chatreworked.server.chat.image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.chat.image.ImageUtil;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.FullImageChunkS2C;
import net.landano.chatreworked.common.network.packets.FullImageRequestC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageErrorS2C;
import net.landano.chatreworked.common.network.packets.ImageMessageFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadChunkC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadStartC2SPacket;
import net.landano.chatreworked.common.network.packets.PlayerChatMessageS2C;
import net.landano.chatreworked.common.util.HashUtils;
import net.landano.chatreworked.config.CommonConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.ServerCustomPlayerMessageManager;
import net.landano.chatreworked.server.network.ServerPacketRateLimiter;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server end of ClientChatImageMessageSender's protocol: message start, per image upload start,
 * chunks and finish, then message finish, which turns the uploads into a player message for
 * everyone. Any rejection drops the whole message and tells only its sender why; packets for a
 * dropped or unknown message are ignored, since the sender already has its error.
 */
public final class ServerChatImageTransactionManager {
    /**
     * The client's own ceiling for any image, applied when the size setting is 0 or less.
     */
    private static final long protocolMaxImageBytes = 64L * 1024 * 1024;
    /**
     * The same slice size the client uploads with.
     */
    private static final int fullImageChunkSize = 24576;
    /**
     * Each reason is appended to this prefix, so "rate_limited" reaches the client as this prefix
     * followed by "rate_limited", with the args as a list.
     */
    private static final String errorKeyPrefix = "gui.chatreworked.server_image_error.";

    /**
     * Messages between start and finish, keyed by message id; an entry exists only once every
     * start check has passed.
     */
    private static final Map<UUID, PendingMessage> pendingMessages = new HashMap<>();
    /**
     * Uploads between upload start and upload finish, keyed by the client's transfer id; uploads
     * of all messages share this map, which is why upload start refuses a transfer id already
     * present.
     */
    private static final Map<UUID, PendingUpload> pendingUploads = new HashMap<>();

    private ServerChatImageTransactionManager() {
    }

    /**
     * A text-only message skips every config and rate check and gets no placeholders, yet still
     * becomes pending, so its finish takes the same path with zero uploads.
     */
    public static void handleMessageStart(ServerPlayer player, ImageMessageStartC2SPacket packet) {
        UUID messageId = packet.messageId();
        List<ChatImageMeta> manifest = packet.manifest();
        // A reused id would overwrite another message's images, so it is ignored outright.
        if (pendingMessages.containsKey(messageId) || !ServerChatImageStore.imagesForMessage(messageId).isEmpty()) {
            return;
        }

        // Blank text without images would be an empty chat line, so nothing is sent for it.
        if (manifest.isEmpty() && packet.text().isBlank()) {
            return;
        }

        // These early refusals call sendError rather than reject, because nothing is registered
        // for the message yet.
        if (!manifest.isEmpty()) {
            CommonConfig.Images config = ModConfigs.COMMON.get().images;
            if (!config.allowImages) {
                sendError(player, "server_images_disabled");
                return;
            }

            if (manifest.size() > config.maxMessageImages) {
                sendError(player, "too_many_images", String.valueOf(config.maxMessageImages));
                return;
            }

            if (!isValidManifest(manifest)) {
                sendError(player, "invalid_upload");
                return;
            }

            // The rate check comes last, so a refused or invalid manifest never uses up an
            // attempt; tryAcquire counts only the attempts it allows.
            if (!ServerPacketRateLimiter.tryAcquire(player.getUUID(), ServerPacketRateLimiter.Kind.IMAGE_MESSAGE)) {
                sendError(player, "rate_limited");
                return;
            }

            // The placeholders hold the id in the store; reject and removePendingForPlayer take
            // them out again through removeMessage.
            ServerChatImageStore.putPlaceholders(messageId, manifest);
        }

        pendingMessages.put(messageId, new PendingMessage(player.getUUID(), packet));
    }

    public static void handleUploadStart(ServerPlayer player, ImageUploadStartC2SPacket packet) {
        PendingMessage message = pendingMessages.get(packet.messageId());
        if (message == null || !message.owner.equals(player.getUUID())) {
            return;
        }

        // Matching both image id and index ties the upload to exactly one manifest entry, since
        // the manifest check made both unique.
        Optional<ChatImageMeta> meta = message.start.manifest().stream()
                .filter(entry -> entry.imageId().equals(packet.imageId()) && entry.index() == packet.index())
                .findFirst();
        // started.add returns false for a second upload start of the same image, so each image can
        // be started at most once per message.
        if (meta.isEmpty() || !message.started.add(packet.imageId()) || pendingUploads.containsKey(packet.transferId())) {
            reject(player, message.start.messageId(), "invalid_upload");
            return;
        }

        // Example: a limit of 512 KiB gives 524288 bytes, and the error reports it as "0.50" MiB;
        // a declared size of zero or less is refused the same way.
        long maxBytes = maxImageBytes();
        if (packet.totalBytes() <= 0 || packet.totalBytes() > maxBytes) {
            reject(player, message.start.messageId(), "image_too_large",
                    meta.get().fileName(), String.format(Locale.ROOT, "%.2f", maxBytes / (1024.0 * 1024.0)));
            return;
        }

        // Each chunk must carry at least one byte, so more chunks than bytes cannot add up; for
        // example, 10 bytes in 11 chunks is refused.
        if (packet.totalChunks() <= 0 || packet.totalChunks() > packet.totalBytes()) {
            reject(player, message.start.messageId(), "invalid_upload");
            return;
        }

        // The new upload starts with an empty buffer and nextChunk 0.
        pendingUploads.put(packet.transferId(), new PendingUpload(message, meta.get(), packet));
    }

    /**
     * A transfer that is unknown, or no longer known because it was rejected, is ignored, since
     * its sender already got an error.
     */
    public static void handleUploadChunk(ServerPlayer player, ImageUploadChunkC2SPacket packet) {
        PendingUpload upload = pendingUploads.get(packet.transferId());
        if (upload == null || !upload.message.owner.equals(player.getUUID())) {
            return;
        }

        // Chunks come in order over one connection, so a gap or an overflow means a broken upload.
        if (packet.chunkIndex() != upload.nextChunk
                || upload.nextChunk >= upload.start.totalChunks()
                || upload.bytes.size() + packet.bytes().length > upload.start.totalBytes()) {
            reject(player, upload.message.start.messageId(), "invalid_upload");
            return;
        }

        // The overflow check above keeps the buffer at or below totalBytes after every append.
        upload.bytes.writeBytes(packet.bytes());
        upload.nextChunk++;
    }

    public static void handleUploadFinish(ServerPlayer player, ImageUploadFinishC2SPacket packet) {
        PendingUpload upload = pendingUploads.get(packet.transferId());
        if (upload == null || !upload.message.owner.equals(player.getUUID())) {
            return;
        }

        // The transfer is removed before any check, so it leaves no entry whether it passes or
        // fails.
        pendingUploads.remove(packet.transferId());
        UUID messageId = upload.message.start.messageId();
        byte[] bytes = upload.bytes.toByteArray();
        // Both counts must match. Example: 3 chunks declared but only 2 received leaves nextChunk
        // at 2, so the upload is refused even if the byte count happens to match.
        if (upload.nextChunk != upload.start.totalChunks() || bytes.length != upload.start.totalBytes()) {
            reject(player, messageId, "invalid_upload");
            return;
        }

        // Checked before the format test, so bytes altered in transit are reported as a hash
        // mismatch rather than as a bad format.
        if (!HashUtils.sha256(bytes).equals(upload.start.sha256())) {
            reject(player, messageId, "hash_mismatch", upload.meta.fileName());
            return;
        }

        // Only the header bytes are checked here; the real decode happens at message finish.
        if (!ImageUtil.isPng(bytes) && !ImageUtil.isJpeg(bytes)) {
            reject(player, messageId, "unsupported_format", upload.meta.fileName());
            return;
        }

        // Keyed by the manifest's image id, so one entry per manifest image at most, which the
        // count check at message finish relies on.
        upload.message.uploaded.put(upload.meta.imageId(), bytes);
    }

    /**
     * Images are compressed and previewed only here, once every upload has passed its checks.
     */
    public static void handleMessageFinish(ServerPlayer player, ImageMessageFinishC2SPacket packet) {
        PendingMessage message = pendingMessages.get(packet.messageId());
        if (message == null || !message.owner.equals(player.getUUID())) {
            return;
        }

        UUID messageId = message.start.messageId();
        // Both maps are cleared first, so every later return leaves no pending state; reject then
        // finds nothing to remove from them but still removes the store entries and sends the
        // error.
        pendingMessages.remove(messageId);
        pendingUploads.values().removeIf(upload -> upload.message == message);

        // The client sends finish after its own failures too, and has shown its own error then.
        if (message.uploaded.size() != message.start.manifest().size()) {
            ServerChatImageStore.removeMessage(messageId);
            ChatReworked.LOGGER.warn("Dropped incomplete image message {} from {}", messageId, player.getGameProfile().getName());
            return;
        }

        CommonConfig.Images config = ModConfigs.COMMON.get().images;
        List<ServerChatImage> images = new ArrayList<>();
        long newBytes = 0;
        // The loop follows manifest order, not upload arrival order, so the stored images keep the
        // order of the sender's manifest.
        for (ChatImageMeta meta : message.start.manifest()) {
            byte[] full;
            byte[] preview;
            try {
                // Compression aims at the configured KiB target; an empty result means the target
                // could not be met and rejects the whole message.
                Optional<byte[]> compressed = ImageUtil.compressToTarget(message.uploaded.get(meta.imageId()), config.imageCompressionTargetKiB);
                if (compressed.isEmpty()) {
                    reject(player, messageId, "compression_failed", meta.fileName());
                    return;
                }

                full = compressed.get();
                preview = ImageUtil.makePreview(full);
            } catch (IOException | RuntimeException e) {
                reject(player, messageId, "unsupported_format", meta.fileName());
                return;
            }

            newBytes += full.length + preview.length;
            images.add(new ServerChatImage(messageId, meta.imageId(), meta.index(), meta.fileName(), preview, full));
        }

        // Example: a cap of 2048 KiB is 2097152 bytes; with 1.5 MiB already stored and 0.6 MiB
        // new, the sum exceeds it and the message is refused. A cap of 0 or less turns the check
        // off, and text-only messages skip it.
        long capBytes = config.maxServerStoredPerPlayerImageDataKiB * 1024L;
        if (capBytes > 0 && !images.isEmpty()
                && ServerCustomPlayerMessageManager.storedImageBytes(player.getUUID()) + newBytes > capBytes) {
            reject(player, messageId, "storage_limit", String.valueOf(config.maxServerStoredPerPlayerImageDataKiB));
            return;
        }

        // Images reach the store only after the cap check, so a refused message never adds to the
        // sender's stored total.
        if (!images.isEmpty()) {
            ServerChatImageStore.putImages(messageId, images);
        }

        // The @everyone right is worked out from the current setting at send time, and the message
        // starts unedited.
        CustomPlayerChatMessage chatMessage = new CustomPlayerChatMessage(
                messageId,
                player.getUUID(),
                player.getGameProfile().getName(),
                message.start.text(),
                message.start.replyTo(),
                images.size(),
                false,
                canAtEveryone(player)
        );
        // Recorded before the broadcast so the owner can edit it, and so storedImageBytes counts
        // its images for this owner from now on.
        ServerCustomPlayerMessageManager.record(chatMessage);
        ModNetworking.sendToAll(player.server, new PlayerChatMessageS2C(chatMessage));
    }

    /**
     * Unknown messages or images, and requests over the rate limit, get no answer; the viewer
     * asks again later.
     */
    public static void handleFullImageRequest(ServerPlayer player, FullImageRequestC2SPacket packet) {
        // Every request, for a known image or not, uses up one slot of the window.
        if (!ServerPacketRateLimiter.tryAcquire(player.getUUID(), ServerPacketRateLimiter.Kind.FULL_IMAGE_REQUEST)) {
            return;
        }

        // An image without full bytes is skipped the same way as an unknown one.
        ServerChatImageStore.image(packet.messageId(), packet.imageId())
                .filter(ServerChatImage::hasFull)
                .ifPresent(image -> sendFullImage(player, image));
    }

    /**
     * Drops a leaving player's unfinished messages, placeholders included.
     */
    public static void removePendingForPlayer(MinecraftServer server, UUID playerId) {
        // Both removals filter by owner. The message predicate also clears each message's store
        // entries as it removes the message.
        pendingUploads.values().removeIf(upload -> upload.message.owner.equals(playerId));
        pendingMessages.values().removeIf(message -> {
            if (!message.owner.equals(playerId)) {
                return false;
            }

            ServerChatImageStore.removeMessage(message.start.messageId());
            return true;
        });
    }

    private static void sendFullImage(ServerPlayer player, ServerChatImage image) {
        byte[] bytes = image.fullBytes();
        // This is ceiling division. Example: 50000 bytes gives (50000 + 24575) / 24576 = 3 chunks
        // of 24576, 24576 and 848 bytes; an empty array gives 0 chunks and sends nothing.
        int totalChunks = (bytes.length + fullImageChunkSize - 1) / fullImageChunkSize;
        for (int chunkIndex = 0; chunkIndex < totalChunks; chunkIndex++) {
            int offset = chunkIndex * fullImageChunkSize;
            byte[] chunk = new byte[Math.min(fullImageChunkSize, bytes.length - offset)];
            System.arraycopy(bytes, offset, chunk, 0, chunk.length);
            // Every chunk repeats the image's identity, total length, chunk count and hash, so the
            // receiver can assemble and verify without a separate header packet.
            ModNetworking.sendToPlayer(player, new FullImageChunkS2C(
                    image.messageId(),
                    image.imageId(),
                    image.index(),
                    image.fileName(),
                    bytes.length,
                    totalChunks,
                    image.fullSha256(),
                    chunkIndex,
                    chunk
            ));
        }
    }

    /**
     * Indexes must be 0..n-1 and image ids distinct, so uploads map one to one onto the manifest.
     */
    private static boolean isValidManifest(List<ChatImageMeta> manifest) {
        Set<UUID> imageIds = new HashSet<>();
        Set<Integer> indexes = new HashSet<>();
        for (ChatImageMeta meta : manifest) {
            // Example: indexes [0, 0] fail on the second add, and [0, 2] in a manifest of size 2
            // fail the range check.
            if (!imageIds.add(meta.imageId()) || meta.index() < 0 || meta.index() >= manifest.size() || !indexes.add(meta.index())) {
                return false;
            }
        }

        return true;
    }

    private static long maxImageBytes() {
        // Multiplying by 1024L does the product in long. Example: 0 gives the 64 MiB protocol
        // ceiling, and 100000 KiB is cut down to 67108864 bytes.
        long configured = ModConfigs.COMMON.get().images.maxImageSizeKiB * 1024L;
        return configured <= 0 ? protocolMaxImageBytes : Math.min(configured, protocolMaxImageBytes);
    }

    private static boolean canAtEveryone(ServerPlayer player) {
        return switch (ModConfigs.COMMON.get().atEveryonePermission) {
            case EVERYONE -> true;
            // Operators here means permission level 2 or above.
            case OPERATORS_ONLY -> player.hasPermissions(2);
            case NOBODY -> false;
        };
    }

    /**
     * Drops the message, every upload pointing at it by identity, and its placeholders or images
     * in the store, then tells only the sender; this is harmless if the message is already gone.
     */
    private static void reject(ServerPlayer player, UUID messageId, String reason, String... args) {
        PendingMessage message = pendingMessages.remove(messageId);
        pendingUploads.values().removeIf(upload -> upload.message == message);
        ServerChatImageStore.removeMessage(messageId);
        sendError(player, reason, args);
    }

    private static void sendError(ServerPlayer player, String reason, String... args) {
        ModNetworking.sendToPlayer(player, new ImageErrorS2C(errorKeyPrefix + reason, List.of(args)));
    }

    /**
     * Upload start fills started, even for uploads that later fail; upload finish fills uploaded
     * with bytes that passed the length, hash and format checks.
     */
    private static final class PendingMessage {
        private final UUID owner;
        private final ImageMessageStartC2SPacket start;
        private final Set<UUID> started = new HashSet<>();
        private final Map<UUID, byte[]> uploaded = new HashMap<>();

        private PendingMessage(UUID owner, ImageMessageStartC2SPacket start) {
            this.owner = owner;
            this.start = start;
        }
    }

    /**
     * nextChunk is the index the next chunk must have, and also the count received so far.
     */
    private static final class PendingUpload {
        private final PendingMessage message;
        private final ChatImageMeta meta;
        private final ImageUploadStartC2SPacket start;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int nextChunk;

        private PendingUpload(PendingMessage message, ChatImageMeta meta, ImageUploadStartC2SPacket start) {
            this.message = message;
            this.meta = meta;
            this.start = start;
        }
    }
}
