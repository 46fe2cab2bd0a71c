package net.landano.chatreworked.client.chat.tutorial;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.landano.chatreworked.ChatReworked;

/**
 * Remembers whether the player has ever attached an image, in a small file in the config folder,
 * so the upload hint stays gone across restarts once an image was attached.
 */
public final class ClientChatTutorialHandler {
    private static final String FILE_NAME = "chatreworked-tutorial.json";

    private static Path file;
    private static boolean hasAttachedImage;

    private ClientChatTutorialHandler() {
    }

    /**
     * A missing or unreadable file counts as "never attached", so the hint shows again rather than
     * being lost.
     */
    public static void load(Path configDir) {
        file = configDir.resolve(FILE_NAME);
        // Reset first, so a later load with a missing file does not keep the old value.
        hasAttachedImage = false;
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            // A missing key or a value of the wrong type throws here and is caught, leaving false.
            hasAttachedImage = JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("hasAttachedImage").getAsBoolean();
        } catch (IOException | RuntimeException e) {
            ChatReworked.LOGGER.warn("Could not read {}", file, e);
        }
    }

    public static boolean getHasAttachedImage() {
        return hasAttachedImage;
    }

    /**
     * Written at once; before load has run there is no folder yet and the value is kept in memory
     * only.
     */
    public static void setHasAttachedImage(boolean value) {
        hasAttachedImage = value;
        if (file == null) {
            return;
        }
        try {
            // The config folder may not exist yet on the first write.
            Files.createDirectories(file.getParent());
            // The whole file is rewritten each time; a boolean needs no escaping.
            Files.writeString(file, "{\"hasAttachedImage\": " + value + "}\n");
        } catch (IOException e) {
            ChatReworked.LOGGER.warn("Could not write {}", file, e);
        }
    }
}
