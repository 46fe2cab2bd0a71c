package net.landano.chatreworked.client.chat;

import net.landano.chatreworked.client.render.PixelChatRenderer;

/**
 * A clickable part of a chat entry; it acts through the renderer that found it and returns whether
 * the click was used.
 */
@FunctionalInterface
public interface ChatClickTarget {
    /**
     * Return true only when this target actually used the click.
     */
    boolean click(PixelChatRenderer renderer);
}
