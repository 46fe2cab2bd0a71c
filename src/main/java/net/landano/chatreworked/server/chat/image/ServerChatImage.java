/*
 * Holds one image attached to a chat message: fixed ids, position and file name, plus preview and
 * full bytes that may be filled in later. Every assignment of the full bytes goes through
 * setFullBytes, so the stored SHA-256 digest always matches them.
 */
package net.landano.chatreworked.server.chat.image;

import java.util.UUID;

import net.landano.chatreworked.common.util.HashUtils;

public final class ServerChatImage {
    private final UUID messageId;
    private final UUID imageId;
    private final int index;
    private final String fileName;
    private byte[] previewBytes;
    private byte[] fullBytes;
    private String fullSha256;

    /**
     * Placeholder form: both byte arrays and the digest start null, so hasPreview and hasFull
     * report false until the setters run.
     */
    public ServerChatImage(UUID messageId, UUID imageId, int index, String fileName) {
        this.messageId = messageId;
        this.imageId = imageId;
        this.index = index;
        this.fileName = fileName;
    }

    public ServerChatImage(
            UUID messageId,
            UUID imageId,
            int index,
            String fileName,
            byte[] previewBytes,
            byte[] fullBytes
    ) {
        this(messageId, imageId, index, fileName);
        this.previewBytes = previewBytes;
        // Calls the setter rather than assigning the field, so the digest is computed here as
        // well.
        setFullBytes(fullBytes);
    }

    public UUID messageId() {
        return messageId;
    }

    public UUID imageId() {
        return imageId;
    }

    public int index() {
        return index;
    }

    public String fileName() {
        return fileName;
    }

    public byte[] previewBytes() {
        return previewBytes;
    }

    public byte[] fullBytes() {
        return fullBytes;
    }

    public boolean hasPreview() {
        return previewBytes != null;
    }

    public boolean hasFull() {
        return fullBytes != null;
    }

    public void setPreviewBytes(byte[] previewBytes) {
        this.previewBytes = previewBytes;
    }

    public void setFullBytes(byte[] fullBytes) {
        this.fullBytes = fullBytes;
        // Passing null also clears the digest, so fullSha256 never describes bytes that are no
        // longer held.
        this.fullSha256 = fullBytes == null ? null : HashUtils.sha256(fullBytes);
    }

    public String fullSha256() {
        return fullSha256;
    }
}
