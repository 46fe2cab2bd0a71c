package net.landano.chatreworked.client.access;

/**
 * Implemented by the chat screen mixin so composer widgets can hand the focus back to the input.
 */
public interface ChatScreenFocusingAccess {
    /**
     * Moves the keyboard focus back to this screen's chat input box.
     */
    void chatreworked$focusChatInput();
}
