package net.landano.chatreworked.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lists the files of one drop that were not attached: files that are not PNG or JPEG images, and
 * images past the attachment limit. The files that were accepted stay attached.
 */
public final class ChatFileDropFailureScreen extends AbstractChatDialogScreen {
    public ChatFileDropFailureScreen(Screen parent, List<String> rejected, List<String> tooMany) {
        // The lines must exist before the super call, so a static helper builds them.
        super(Component.translatable("gui.chatreworked.file_drop_failure.title"), parent, lines(rejected, tooMany));
    }

    /**
     * Each non-empty group gets a heading followed by its file names.
     */
    private static List<Component> lines(List<String> rejected, List<String> tooMany) {
        List<Component> lines = new ArrayList<>();
        // An empty group adds no heading; if both groups are empty, only the title and Done show.
        if (!rejected.isEmpty()) {
            lines.add(Component.translatable("gui.chatreworked.file_drop_failure.rejected"));
            rejected.forEach(name -> lines.add(Component.literal(name)));
        }
        if (!tooMany.isEmpty()) {
            // The heading shows the limit last received from the server config.
            lines.add(Component.translatable("gui.chatreworked.file_drop_failure.too_many", ClientChatComposerState.maxImageAttachments));
            tooMany.forEach(name -> lines.add(Component.literal(name)));
        }
        return lines;
    }
}
