/*
 * Keeps a process-wide map from message id to that message's images, with each list ordered by
 * index. A list is stored either from finished images or as placeholders built from metadata. It
 * is then looked up whole or by image id, and dropped per message or all at once.
 */
package net.landano.chatreworked.server.chat.image;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageMeta;

public final class ServerChatImageStore {
    private static final Map<UUID, List<ServerChatImage>> imagesByMessage = new HashMap<>();

    public static void putImages(UUID messageId, List<ServerChatImage> images) {
        // Sorts a copy, so the caller's list is neither reordered nor stored.
        var sorted = new ArrayList<>(images);
        sorted.sort(Comparator.comparingInt(ServerChatImage::index));

        // A second put under the same message id replaces the earlier list rather than merging
        // with it.
        imagesByMessage.put(messageId, sorted);
    }

    public static List<ServerChatImage> imagesForMessage(UUID messageId) {
        // Unknown ids give an empty list. The copy keeps callers from changing the stored list,
        // but the image objects inside are shared.
        return List.copyOf(imagesByMessage.getOrDefault(messageId, List.of()));
    }

    public static Optional<ServerChatImage> image(UUID messageId, UUID imageId) {
        // If two images share an id, findFirst returns the one with the lower index. An unknown
        // message gives an empty Optional.
        return imagesByMessage.getOrDefault(messageId, List.of()).stream()
                .filter(image -> image.imageId().equals(imageId))
                .findFirst();
    }

    public static void putPlaceholders(UUID messageId, List<ChatImageMeta> metas) {
        List<ServerChatImage> images = new ArrayList<>();

        for (ChatImageMeta meta : metas) {
            images.add(new ServerChatImage(
                    messageId,
                    meta.imageId(),
                    meta.index(),
                    meta.fileName()
            ));
        }

        images.sort(Comparator.comparingInt(ServerChatImage::index));

        imagesByMessage.put(messageId, images);
    }

    public static void removeMessage(UUID messageId) {
        imagesByMessage.remove(messageId);
    }

    public static void clear() {
        imagesByMessage.clear();
    }
}
