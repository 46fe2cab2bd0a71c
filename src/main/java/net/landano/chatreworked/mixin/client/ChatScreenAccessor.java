package net.landano.chatreworked.mixin.client;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Lets the composer state replace the chat input's text, for example when an edit begins.
 */
@Mixin(ChatScreen.class)
public interface ChatScreenAccessor {
    /**
     * Returns the screen's own input box, so changes made through it show in the chat at once.
     */
    @Accessor("input")
    EditBox getInput();
}
