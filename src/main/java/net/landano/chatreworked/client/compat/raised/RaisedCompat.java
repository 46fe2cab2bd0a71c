package net.landano.chatreworked.client.compat.raised;

/**
 * Raised hook. That mod is not present here, so the chat is never moved.
 */
public final class RaisedCompat {
    private RaisedCompat() {
    }

    /**
     * Zero offsets keep the chat at its vanilla position.
     */
    public static int chatX() {
        return 0;
    }

    public static int chatY() {
        return 0;
    }
}
