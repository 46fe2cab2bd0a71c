package net.landano.chatreworked.client.screen;

/**
 * Marker for screens opened over the chat; while one is open the chat stays drawn as focused.
 */
public interface ChatFocusedScreen {
}
