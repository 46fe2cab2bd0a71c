package net.landano.chatreworked.client.access;

/**
 * Implemented by the chat screen mixin so composer state changes can refresh the attachment chips.
 */
public interface AttachmentChipWidgetsAccess {
    /**
     * Call after attachments are added or removed, so the chips match them again.
     */
    void chatreworked$rebuildChipWidgets();
}
