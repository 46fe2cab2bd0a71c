package net.landano.chatreworked.client.screen;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Shows why an image message could not be sent; the error text is a translation key with its
 * arguments, so client checks and server errors share one dialog.
 */
public final class ChatImageUploadErrorScreen extends AbstractChatDialogScreen {
    public ChatImageUploadErrorScreen(Screen parent, String translationKey, List<String> args) {
        // The arguments go in as plain strings, so they show exactly as given.
        super(Component.translatable("gui.chatreworked.image_upload_error.title"), parent,
                List.of(Component.translatable(translationKey, args.toArray())));
    }
}
