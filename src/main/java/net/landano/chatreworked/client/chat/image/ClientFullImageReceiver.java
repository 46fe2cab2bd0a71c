package net.landano.chatreworked.client.chat.image;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.landano.chatreworked.common.network.packets.FullImageChunkS2C;
import net.landano.chatreworked.common.util.HashUtils;

/**
 * Puts full images back together from the server's chunks. Anything out of order, oversized or
 * with a wrong hash is dropped; the viewer asks again on its retry timer.
 */
public final class ClientFullImageReceiver {
    private record ImageKey(UUID messageId, UUID imageId) {
    }

    /**
     * Keyed by message and image, so several images of one message can arrive interleaved. The map
     * is not synchronized, so feed it from one thread.
     */
    private static final Map<ImageKey, Partial> partials = new HashMap<>();

    private ClientFullImageReceiver() {
    }

    public static void receive(FullImageChunkS2C chunk) {
        ImageKey key = new ImageKey(chunk.messageId(), chunk.imageId());
        // Chunk 0 always starts over, so a fresh answer replaces a broken earlier attempt.
        Partial partial = chunk.chunkIndex() == 0 ? new Partial(chunk) : partials.get(key);
        // A later chunk with no partial, or one that does not fit it, discards the whole image.
        if (partial == null || !partial.accepts(chunk)) {
            partials.remove(key);
            return;
        }

        partial.bytes.writeBytes(chunk.bytes());
        partial.nextChunk++;
        // Length and hash are only checked once the last chunk is in.
        if (partial.nextChunk < chunk.totalChunks()) {
            partials.put(key, partial);
            return;
        }

        partials.remove(key);
        byte[] bytes = partial.bytes.toByteArray();
        // Example: if three chunks bring 4999 of an announced 5000 bytes, nothing is stored.
        if (bytes.length == chunk.totalBytes() && HashUtils.sha256(bytes).equals(chunk.sha256())) {
            ClientChatImageStore.putFull(chunk.messageId(), chunk.imageId(), chunk.index(), chunk.fileName(), bytes);
        }
    }

    public static void removeMessage(UUID messageId) {
        // Late chunks after the first then find no partial and are dropped.
        partials.keySet().removeIf(key -> key.messageId().equals(messageId));
    }

    public static void clear() {
        partials.clear();
    }

    private static final class Partial {
        private final FullImageChunkS2C first;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        /**
         * Index of the chunk expected next, which is also the count received so far.
         */
        private int nextChunk;

        private Partial(FullImageChunkS2C first) {
            this.first = first;
        }

        /**
         * A chunk belongs only if it is the next one and repeats the first chunk's size, count and
         * hash; the running size may never pass the announced total.
         */
        private boolean accepts(FullImageChunkS2C chunk) {
            return chunk.chunkIndex() == nextChunk
                    && chunk.totalBytes() == first.totalBytes()
                    && chunk.totalChunks() == first.totalChunks()
                    && chunk.sha256().equals(first.sha256())
                    && bytes.size() + chunk.bytes().length <= first.totalBytes();
        }
    }
}
