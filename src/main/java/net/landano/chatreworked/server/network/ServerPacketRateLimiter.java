package net.landano.chatreworked.server.network;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sliding-window counts per player, so one client cannot make the server decode, compress or send
 * images without pause. Plain text messages are not counted here.
 */
public final class ServerPacketRateLimiter {
    /**
     * The viewer repeats a full-image request about once a second per image, so its limit is far
     * higher than the one for new image messages.
     */
    public enum Kind {
        IMAGE_MESSAGE(10, 5000),
        FULL_IMAGE_REQUEST(40, 5000);

        private final int maxPerWindow;
        private final long windowMillis;

        Kind(int maxPerWindow, long windowMillis) {
            this.maxPerWindow = maxPerWindow;
            this.windowMillis = windowMillis;
        }
    }

    private record Key(UUID player, Kind kind) {
    }

    /**
     * Holds one deque per player and kind; entries go only through removePlayer and clear.
     */
    private static final Map<Key, ArrayDeque<Long>> recent = new HashMap<>();

    private ServerPacketRateLimiter() {
    }

    /**
     * Counts the attempt and returns false once the player has used up the window; refused
     * attempts are not counted.
     */
    public static boolean tryAcquire(UUID player, Kind kind) {
        // nanoTime is monotonic, so wall-clock changes cannot empty or freeze a window.
        long now = System.nanoTime() / 1_000_000L;
        ArrayDeque<Long> times = recent.computeIfAbsent(new Key(player, kind), ignored -> new ArrayDeque<>());
        // A time exactly windowMillis old has left the window. Example: with IMAGE_MESSAGE, an
        // 11th attempt within 5 seconds is refused.
        while (!times.isEmpty() && now - times.peekFirst() >= kind.windowMillis) {
            times.pollFirst();
        }

        if (times.size() >= kind.maxPerWindow) {
            return false;
        }

        times.addLast(now);
        return true;
    }

    public static void removePlayer(UUID player) {
        // Removes this player's entries for every kind.
        recent.keySet().removeIf(key -> key.player().equals(player));
    }

    public static void clear() {
        recent.clear();
    }
}
