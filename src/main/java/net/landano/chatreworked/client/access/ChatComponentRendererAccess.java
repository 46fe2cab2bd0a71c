package net.landano.chatreworked.client.access;

import net.landano.chatreworked.client.render.PixelChatRenderer;

/**
 * Implemented by ChatComponentMixin so code outside the mixin can reach the chat's renderer.
 */
public interface ChatComponentRendererAccess {
    /**
     * Cast the chat component to this interface to reach its renderer.
     */
    PixelChatRenderer chatreworked$getRenderer();
}
