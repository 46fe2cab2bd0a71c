/*
 * Turns dropped file paths into chat image attachments. Each path is checked for being a regular
 * file with a png, jpg or jpeg extension whose first bytes pass the ImageUtil signature check. A
 * passing path is added through ClientChatComposerState while that state still allows another
 * attachment. Failing paths and paths that arrive past the limit are collected by name and shown
 * together on one ChatFileDropFailureScreen opened over the given parent. When the composer state
 * disallows images, no path is inspected and only a red overlay message is shown, if a player
 * exists.
 */
package net.landano.chatreworked.client.chat.image;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.tutorial.ClientChatTutorialHandler;
import net.landano.chatreworked.client.screen.ChatFileDropFailureScreen;
import net.landano.chatreworked.common.chat.image.ImageUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Validates OS drag-and-drop files before they become regular chat attachments.
 *
 * <p>The handler intentionally keeps all supported image files, even when some files in the same
 * drop are rejected. Only invalid or over-limit paths are reported to the user.</p>
 */
public final class ChatImageDropHandler {
    public static void handle(Screen parent, List<Path> paths) {
        Minecraft mc = Minecraft.getInstance();
        // The true argument puts the message in the overlay rather than chat history; without a
        // player the drop is ignored with no feedback.
        if (!ClientChatComposerState.imagesAllowed) {
            if (mc.player == null) {
                return;
            }
            mc.player.displayClientMessage(Component.translatable("gui.chatreworked.server_image_error.server_images_disabled").withStyle(ChatFormatting.RED), true);
            return;
        }

        List<String> rejected = new ArrayList<>();
        List<String> tooMany = new ArrayList<>();
        for (Path path : paths) {
            String label = fileName(path);
            // The type check runs before the limit check, so an invalid file is listed as rejected
            // even when the limit is already reached.
            if (!isSupportedImage(path)) {
                rejected.add(label);
                continue;
            }

            // The limit is asked again for every path, after the previous path's
            // addImageAttachment call.
            if (!ClientChatComposerState.canAttachImage()) {
                tooMany.add(label);
                continue;
            }

            ClientChatComposerState.addImageAttachment(path);

            // The flag is set only the first time; later attachments find it already true.
            if (!ClientChatTutorialHandler.getHasAttachedImage()) {
                ClientChatTutorialHandler.setHasAttachedImage(true);
            }
        }

        // Files accepted above stay attached even when this screen opens.
        if (!rejected.isEmpty() || !tooMany.isEmpty()) {
            Minecraft.getInstance().setScreen(new ChatFileDropFailureScreen(parent, rejected, tooMany));
        }
    }

    /**
     * The extension filter runs first, so only png, jpg and jpeg files are ever opened; PNG uses
     * an 8-byte header and JPEG a 3-byte one.
     */
    private static boolean isSupportedImage(Path path) {
        if (!Files.isRegularFile(path)) {
            return false;
        }

        String extension = extension(path);
        if (!extension.equals("png") && !extension.equals("jpg") && !extension.equals("jpeg")) {
            return false;
        }

        return switch (extension) {
            case "png" -> ImageUtil.isPng(readHeader(path, 8));
            case "jpg", "jpeg" -> ImageUtil.isJpeg(readHeader(path, 3));
            default -> false;
        };
    }

    /**
     * Returns the bytes from one read call, trimmed to the count read, or an empty array for an
     * empty file or an IOException, so the signature check never sees unfilled trailing zeros.
     */
    private static byte[] readHeader(Path path, int length) {
        byte[] header = new byte[length];
        try (InputStream input = Files.newInputStream(path)) {
            int read = input.read(header);
            if (read <= 0) {
                return new byte[0];
            }
            if (read == header.length) {
                return header;
            }
            byte[] shortened = new byte[read];
            System.arraycopy(header, 0, shortened, 0, read);
            return shortened;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /**
     * For example "photo.JPG" gives "jpg", while "README" and "archive." both give "".
     */
    private static String extension(Path path) {
        String fileName = fileName(path);
        int index = fileName.lastIndexOf('.');
        if (index < 0 || index == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(index + 1).toLowerCase();
    }

    /**
     * getFileName returns null for a root path, and then the whole path string serves as the
     * label.
     */
    private static String fileName(Path path) {
        Path fileName = path.getFileName();
        return fileName == null ? path.toString() : fileName.toString();
    }
}
