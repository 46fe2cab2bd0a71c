/*
 * Boots the test host, checks that both config files were written with their known comment text,
 * and checks that the client holder received the server's player message format, as a join would
 * sync it.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.landano.chatreworked.client.chat.ClientServerChatConfigHolder;
import net.landano.chatreworked.config.ModConfigs;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class BootTest {
    @Test
    void bootWritesBothConfigFilesAndSyncsTheFormatOnJoin() throws Exception {
        TestHost.boot();
        Path configDir = FMLPaths.CONFIGDIR.get();

        String common = Files.readString(configDir.resolve("chatreworked-common.json5"));
        String client = Files.readString(configDir.resolve("chatreworked-client.json5"));
        assertTrue(common.contains("Controls how player names and messages are displayed in chat."), common);
        assertTrue(client.contains("Whether to play a ping sound when you get mentioned in chat."), client);

        // This compares against the live common config, so it holds for whatever format the host
        // was booted with.
        assertEquals(ModConfigs.COMMON.get().playerMessageFormat, ClientServerChatConfigHolder.playerMessageFormat);
    }
}
