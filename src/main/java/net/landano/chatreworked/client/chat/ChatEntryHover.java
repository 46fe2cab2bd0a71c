package net.landano.chatreworked.client.chat;

/**
 * The entry under the mouse, with the mouse position relative to the entry's top-left corner.
 */
public record ChatEntryHover(ChatEntry entry, double localX, double localY) {
    /**
     * Identity, not equality: two entries with the same content are still different rows.
     */
    public boolean is(ChatEntry other) {
        // Reference comparison, so an equal but separate entry never counts as hovered.
        return entry == other;
    }
}
