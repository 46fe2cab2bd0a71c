/*
 * Keeps a list of ClientChatImage entries per message, sorted by index and created on demand by
 * manifest, preview or full calls. Alongside it is an access-ordered LinkedHashMap of entries that
 * hold full bytes, with their summed size tracked in cachedFullImageBytes. putFull replaces any
 * earlier full bytes under the same key, adds the new size, then evicts the least recently
 * accessed entries until the total is at most 64 MiB. Evicted entries lose only their full bytes
 * and stay in their message list with any preview. imagesForMessage touches cache entries, while
 * removeMessage and clear drop entries and subtract or reset the byte count.
 */
package net.landano.chatreworked.client.chat.image;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageMeta;

/**
 * Small in-memory cache for preview and full image bytes received from the server.
 *
 * <p>Full image bytes are evicted in least-recently-used order so occasional large images do not
 * keep consuming memory after the user stops viewing them.</p>
 */
public final class ClientChatImageStore {
    private record ImageKey(UUID messageId, UUID imageId) {
    }

    private static final Map<UUID, List<ClientChatImage>> imagesByMessage = new HashMap<>();
    /**
     * The true flag selects access order, so get and put move an entry to the end and iteration
     * starts from the least recently used.
     */
    private static final LinkedHashMap<ImageKey, ClientChatImage> fullImageCache = new LinkedHashMap<>(16, 0.75f, true);
    private static final long maxCachedFullImageBytes = 64L * 1024 * 1024;
    private static long cachedFullImageBytes;

    private ClientChatImageStore() {
    }

    public static void putPreview(UUID messageId, UUID imageId, int index, String fileName, byte[] bytes) {
        getOrCreate(messageId, imageId, index, fileName).setPreviewBytes(bytes);
    }

    public static void putFull(UUID messageId, UUID imageId, int index, String fileName, byte[] bytes) {
        ClientChatImage image = getOrCreate(messageId, imageId, index, fileName);
        ImageKey key = new ImageKey(messageId, imageId);
        // Removing first subtracts the old size and makes the following put land at the newest
        // end.
        ClientChatImage old = fullImageCache.remove(key);
        if (old != null) {
            cachedFullImageBytes -= old.fullByteSize();
        }

        image.setFullBytes(bytes);
        fullImageCache.put(key, image);
        cachedFullImageBytes += bytes.length;
        // If a single image exceeds 64 MiB, every older entry is evicted first and then the new
        // one, leaving the cache empty.
        evictFullImagesIfNeeded();
    }

    public static List<ClientChatImage> imagesForMessage(UUID messageId) {
        List<ClientChatImage> images = imagesByMessage.getOrDefault(messageId, List.of());
        for (ClientChatImage image : images) {
            if (image.hasFull()) {
                // The get result is discarded; the call only moves the entry to the recently used
                // end.
                fullImageCache.get(new ImageKey(messageId, image.imageId()));
            }
        }

        // A copy is returned, so callers cannot change the stored list, though the ClientChatImage
        // objects are shared.
        return List.copyOf(images);
    }

    public static void putManifest(UUID messageId, List<ChatImageMeta> metas) {
        for (ChatImageMeta meta : metas) {
            getOrCreate(messageId, meta.imageId(), meta.index(), meta.fileName());
        }
    }

    public static void removeMessage(UUID messageId) {
        List<ClientChatImage> removed = imagesByMessage.remove(messageId);
        if (removed == null) {
            return;
        }

        for (ClientChatImage image : removed) {
            ClientChatImage cached = fullImageCache.remove(new ImageKey(messageId, image.imageId()));
            if (cached != null) {
                cachedFullImageBytes -= cached.fullByteSize();
            }
        }

        // Clamps the total at zero so the counter never stays negative.
        cachedFullImageBytes = Math.max(0, cachedFullImageBytes);
    }

    public static void clear() {
        imagesByMessage.clear();
        fullImageCache.clear();
        cachedFullImageBytes = 0;
    }

    private static void evictFullImagesIfNeeded() {
        Iterator<Map.Entry<ImageKey, ClientChatImage>> iterator = fullImageCache.entrySet().iterator();
        while (cachedFullImageBytes > maxCachedFullImageBytes && iterator.hasNext()) {
            Map.Entry<ImageKey, ClientChatImage> entry = iterator.next();
            ClientChatImage image = entry.getValue();
            cachedFullImageBytes -= image.fullByteSize();
            image.clearFullBytes();
            iterator.remove();
        }

        // Same clamp as in removeMessage.
        cachedFullImageBytes = Math.max(0, cachedFullImageBytes);
    }

    private static ClientChatImage getOrCreate(UUID messageId, UUID imageId, int index, String fileName) {
        // The search is linear by image id; for an existing entry, the new index and file name are
        // ignored.
        List<ClientChatImage> images = imagesByMessage.computeIfAbsent(messageId, ignored -> new ArrayList<>());
        for (ClientChatImage image : images) {
            if (image.imageId().equals(imageId)) {
                return image;
            }
        }

        ClientChatImage image = new ClientChatImage(messageId, imageId, index, fileName);
        images.add(image);
        // The list is sorted again after each insert, so it stays in index order whatever order
        // images arrive in.
        images.sort(Comparator.comparingInt(ClientChatImage::index));
        return image;
    }
}
