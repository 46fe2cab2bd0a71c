/*
 * Holds the client-side state of the chat message being composed: at most one reply target or edit
 * target, plus a list of image file paths to attach. All of this state is static and shared across
 * the client. Changes to reply, edit or attachments ask the open screen, when it implements the
 * chip access interface, to rebuild its attachment chip widgets so the display follows the state.
 * The attachment count and size limits are public fields that other code may overwrite.
 */
package net.landano.chatreworked.client.chat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.client.access.AttachmentChipWidgetsAccess;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.mixin.client.ChatScreenAccessor;
import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

public final class ClientChatComposerState {
    @Nullable
    private static UUID replyingTo;
    @Nullable
    private static UUID editing;

    /**
     * This is the cap that canAttachImage checks; with 10, an eleventh addImageAttachment returns
     * false.
     */
    public static int maxImageAttachments = 10;
    /**
     * The limit is in kibibytes, so 8*1024 is 8192 KiB (8 MiB); nothing in this class checks it.
     */
    public static int maxImageSizeKiB = 8*1024;

    private static final List<Path> imageAttachments = new ArrayList<>();
    public static boolean imagesAllowed = true;

    public static Optional<UUID> replyingTo() {
        return Optional.ofNullable(replyingTo);
    }

    public static Optional<UUID> editing() {
        return Optional.ofNullable(editing);
    }

    public static List<Path> imageAttachments() {
        // Callers get an unmodifiable snapshot, so they cannot change the attachment list
        // directly.
        return List.copyOf(imageAttachments);
    }

    public static int imageAttachmentCount() {
        return imageAttachments.size();
    }

    public static boolean canAttachImage() {
        return imageAttachments.size() < maxImageAttachments;
    }

    public static boolean isReplying() {
        return replyingTo != null;
    }

    public static boolean isEditing() {
        return editing != null;
    }

    public static void beginReply(CustomPlayerChatMessage message) {
        replyingTo = message.id();
        // Reply and edit exclude each other: starting one clears the other.
        editing = null;
        tryRebuildImageChips();
    }

    public static void beginEdit(CustomPlayerChatMessage message) {
        editing = message.id();
        replyingTo = null;
        // Attachments are dropped before the message text is loaded into the input; the current
        // screen must be a chat screen, since it is cast to the accessor.
        clearImageAttachments();
        ((ChatScreenAccessor) Minecraft.getInstance().screen).getInput().setValue(message.content());
        tryRebuildImageChips();
    }

    public static boolean addImageAttachment(Path path) {
        if (!canAttachImage()) return false;
        imageAttachments.add(path);
        tryRebuildImageChips();
        return true;
    }

    public static void removeImage(Path localPath) {
        // Removal is by Path equality; an unknown path leaves the list unchanged, but the chips
        // are still rebuilt.
        imageAttachments.remove(localPath);
        tryRebuildImageChips();
    }

    public static void removeImageAt(int index) {
        // Out-of-range indexes, including negative ones, are ignored rather than throwing.
        if (index < 0 || index >= imageAttachments.size()) {
            return;
        }
        imageAttachments.remove(index);
    }

    public static void clearImageAttachments() {
        imageAttachments.clear();
    }

    public static void cancelReply() {
        replyingTo = null;
        tryRebuildImageChips();
    }

    public static void cancelEdit() {
        editing = null;
        tryRebuildImageChips();
    }

    public static void clear() {
        replyingTo = null;
        editing = null;
        imageAttachments.clear();
        tryRebuildImageChips();
    }

    private static void tryRebuildImageChips() {
        // This does nothing when no screen is open or the screen lacks the chip access interface,
        // so state changes still work without an open chat screen.
        if (Minecraft.getInstance().screen instanceof AttachmentChipWidgetsAccess attachmentChipWidgetsAccess) {
            attachmentChipWidgetsAccess.chatreworked$rebuildChipWidgets();
        }
    }
}
