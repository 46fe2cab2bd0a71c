/*
 * Sends a chat message with images in two phases. First every path's size is checked against the
 * limit and given a fresh image id and a sanitized name; a failure here shows an error screen and
 * sends nothing. Then a start packet with the text, reply target and manifest is sent, followed by
 * one chunked upload per image and a finish packet for the message. A failure in the second phase
 * shows an error screen, skips the remaining images and still sends the message finish packet.
 * Each upload is a start packet, its chunks in order, and an upload finish packet.
 */
package net.landano.chatreworked.client.chat.image;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.screen.ChatImageUploadErrorScreen;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.ImageMessageFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadChunkC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadStartC2SPacket;
import net.landano.chatreworked.common.util.HashUtils;
import net.minecraft.client.Minecraft;

/**
 * Sends image attachments as a metadata start packet plus chunked upload transfers.
 *
 * <p>The sender validates local file sizes before sending, uses generated attachment ids, and only
 * includes hashes for the full uploaded file.</p>
 */
public final class ClientChatImageMessageSender {
    private ClientChatImageMessageSender() {
    }

    public static void sendMessageWithImages(String text, Optional<UUID> replyTo, List<Path> imagePaths) {
        UUID messageId = UUID.randomUUID();
        List<PreparedUploadImage> images = new ArrayList<>();
        long maxBytes = maxImageBytes();

        // The loop position i becomes the image's index in both the manifest and its upload.
        for (int i = 0; i < imagePaths.size(); i++) {
            Path path = imagePaths.get(i);
            try {
                long fileSize = Files.size(path);
                // A zero-byte file is also reported with the too-large screen.
                if (fileSize <= 0 || fileSize > maxBytes) {
                    showImageTooLarge(path, maxBytes);
                    return;
                }

                images.add(new PreparedUploadImage(UUID.randomUUID(), i, safeFileName(path), path));
            } catch (IOException e) {
                e.printStackTrace();
                showImageUnreadable(path);
                return;
            }
        }

        List<ChatImageMeta> manifest = images.stream()
                .map(image -> new ChatImageMeta(image.imageId(), image.index(), image.fileName()))
                .toList();
        ModNetworking.sendToServer(new ImageMessageStartC2SPacket(messageId, text, replyTo, manifest));

        for (PreparedUploadImage image : images) {
            try {
                // The file is read again here, so its size is checked again in case it changed
                // after the first phase.
                byte[] bytes = Files.readAllBytes(image.path());
                if (bytes.length <= 0 || bytes.length > maxBytes) {
                    showImageTooLarge(image.path(), maxBytes);
                    // Images already uploaded stay sent; only the remaining ones are skipped.
                    ModNetworking.sendToServer(new ImageMessageFinishC2SPacket(messageId));
                    return;
                }

                uploadImage(messageId, image, bytes);
            } catch (IOException e) {
                e.printStackTrace();
                showImageUnreadable(image.path());
                ModNetworking.sendToServer(new ImageMessageFinishC2SPacket(messageId));
                return;
            }
        }

        ModNetworking.sendToServer(new ImageMessageFinishC2SPacket(messageId));
    }

    private static void uploadImage(UUID messageId, PreparedUploadImage image, byte[] bytes) {
        UUID transferId = UUID.randomUUID();
        // For example, 50,000 bytes gives (50000 + 24575) / 24576 = 3 chunks of 24,576, 24,576 and
        // 848 bytes.
        int chunkSize = 24576;
        // This is a ceiling division; zero bytes would give zero chunks, but callers reject empty
        // files before reaching here.
        int totalChunks = (bytes.length + chunkSize - 1) / chunkSize;

        // Chunk packets carry only the transfer id, index and bytes, so this start packet is what
        // links the transfer to the message and image.
        ModNetworking.sendToServer(new ImageUploadStartC2SPacket(
                transferId,
                messageId,
                image.imageId(),
                image.index(),
                image.fileName(),
                bytes.length,
                totalChunks,
                HashUtils.sha256(bytes)
        ));

        int chunkIndex = 0;
        for (int offset = 0; offset < bytes.length; offset += chunkSize) {
            int length = Math.min(chunkSize, bytes.length - offset);
            byte[] chunk = new byte[length];
            System.arraycopy(bytes, offset, chunk, 0, length);
            ModNetworking.sendToServer(new ImageUploadChunkC2SPacket(transferId, chunkIndex, chunk));
            chunkIndex++;
        }

        ModNetworking.sendToServer(new ImageUploadFinishC2SPacket(transferId));
    }

    /**
     * Converts the configured KiB limit to bytes and caps it at 64 MiB, falling back to 64 MiB
     * when the value is not positive; for example 2048 KiB gives 2,097,152 bytes, and 131072 KiB
     * is capped to 67,108,864.
     */
    private static long maxImageBytes() {
        // The long literal makes the product long, so large KiB values do not overflow int
        // arithmetic.
        long configured = ClientChatComposerState.maxImageSizeKiB * 1024L;
        if (configured <= 0) {
            return 64 * 1024 * 1024;
        }

        return Math.min(configured, 64L * 1024 * 1024);
    }

    /**
     * Shows the limit in MiB with two decimals; Locale.ROOT keeps a dot separator, so 2,097,152
     * bytes shows "2.00".
     */
    private static void showImageTooLarge(Path path, long maxBytes) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new ChatImageUploadErrorScreen(
                mc.screen,
                "gui.chatreworked.server_image_error.image_too_large",
                List.of(safeFileName(path), String.format(Locale.ROOT, "%.2f", maxBytes / (1024.0 * 1024.0)))
        ));
    }

    /**
     * A file that was deleted or locked since it was attached gets an error screen instead of
     * being dropped silently.
     */
    private static void showImageUnreadable(Path path) {
        // Read failures reuse the unsupported-format message key.
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new ChatImageUploadErrorScreen(
                mc.screen,
                "gui.chatreworked.server_image_error.unsupported_format",
                List.of(safeFileName(path))
        ));
    }

    /**
     * Builds a display name: a missing file name becomes "image", NUL becomes an underscore, and
     * line breaks become spaces. Names over 64 characters are cut while keeping the extension; a
     * 70-character name ending in ".png" keeps 60 base characters plus ".png", giving 64.
     */
    private static String safeFileName(Path path) {
        Path fileName = path.getFileName();
        String name = fileName == null ? "image" : fileName.toString();
        name = name.replace('\0', '_').replace('\n', ' ').replace('\r', ' ');
        int maxLength = 64;
        if (name.length() > maxLength) {
            int dotIndex = name.lastIndexOf('.');
            // Names with no dot, a dot only at the start, or a trailing dot are simply cut to
            // their first 64 characters.
            if (dotIndex <= 0 || dotIndex >= name.length() - 1) {
                name = name.substring(0, maxLength);
            } else {
                String extension = name.substring(dotIndex);
                // Math.max keeps at least one base character, so an extension of 64 or more
                // characters is kept whole after a single leading character.
                int base = Math.max(1, maxLength - extension.length());
                name = name.substring(0, Math.min(base, name.length())) + extension;
            }
        }

        return name;
    }

    /**
     * Carries each image's generated id, manifest index, sanitized name and source path from the
     * first phase to the second.
     */
    private record PreparedUploadImage(UUID imageId, int index, String fileName, Path path) {
    }
}
