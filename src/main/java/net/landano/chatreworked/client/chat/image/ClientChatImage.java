/*
 * Holds identity fields fixed at construction and two byte arrays, preview and full, each null
 * until set. hasPreview and hasFull test for null, and fullByteSize reports 0 when full bytes are
 * absent, which ClientChatImageStore relies on for its byte accounting.
 */
package net.landano.chatreworked.client.chat.image;

import java.util.UUID;

/**
 * Mutable client-side image state for a single message image.
 *
 * <p>Instances may exist first as metadata-only entries after a server manifest, then receive
 * preview bytes and later a full image response.</p>
 */
public final class ClientChatImage {
    private final UUID messageId;
    private final UUID imageId;
    private final int index;
    private final String fileName;

    /**
     * Null means not received yet; the full bytes can also go back to null through clearFullBytes
     * after a cache eviction.
     */
    private byte[] previewBytes;
    private byte[] fullBytes;

    public ClientChatImage(UUID messageId, UUID imageId, int index, String fileName) {
        this.messageId = messageId;
        this.imageId = imageId;
        this.index = index;
        this.fileName = fileName;
    }

    public UUID messageId() {
        return this.messageId;
    }

    public UUID imageId() {
        return this.imageId;
    }

    public int index() {
        return this.index;
    }

    public String fileName() {
        return this.fileName;
    }

    public byte[] previewBytes() {
        return this.previewBytes;
    }

    public byte[] fullBytes() {
        return this.fullBytes;
    }

    public boolean hasFull() {
        return this.fullBytes != null;
    }

    public boolean hasPreview() {
        return this.previewBytes != null;
    }

    public void setPreviewBytes(byte[] bytes) {
        this.previewBytes = bytes;
    }

    /**
     * Stores the given array reference as is, without copying.
     */
    public void setFullBytes(byte[] bytes) {
        this.fullBytes = bytes;
    }

    public int fullByteSize() {
        return this.fullBytes == null ? 0 : this.fullBytes.length;
    }

    public void clearFullBytes() {
        this.fullBytes = null;
    }
}
