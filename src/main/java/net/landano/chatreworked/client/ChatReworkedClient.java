package net.landano.chatreworked.client;

import java.nio.file.Path;

import net.landano.chatreworked.client.chat.tutorial.ClientChatTutorialHandler;
import net.landano.chatreworked.config.ModConfigs;

public final class ChatReworkedClient {
    private ChatReworkedClient() {
    }

    /**
     * Client config and tutorial state both live in the config folder and are read once at client
     * setup, before any chat screen opens.
     */
    public static void initClient(Path configDir) {
        // Config is read before the tutorial flag, and both come from the same folder.
        ModConfigs.initClient(configDir);
        // Until this has run, the tutorial flag is false and changes to it are not saved.
        ClientChatTutorialHandler.load(configDir);
    }
}
