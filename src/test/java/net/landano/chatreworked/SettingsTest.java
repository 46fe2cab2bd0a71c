/*
 * Checks that the common and client JSON5 config files load, validate and save, and that their
 * values reach the client when the player joins. Each test saves the text of both files first and
 * writes it back afterwards. It then reloads the client config and restarts the server, so later
 * tests see the booted settings. restart() stops the server, starts it again and logs the player
 * back in; after that the client holders read by the assertions carry the server's common values.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.ClientServerChatConfigHolder;
import net.landano.chatreworked.config.CommonConfig.AtEveryonePermission;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInLauncher;

class SettingsTest {
    /**
     * Both paths point into the config folder that the first boot filled with fresh files.
     */
    private final Minecraft mc = TestHost.boot();
    private final Path common = FMLPaths.CONFIGDIR.get().resolve("chatreworked-common.json5");
    private final Path client = FMLPaths.CONFIGDIR.get().resolve("chatreworked-client.json5");
    private String commonText;
    private String clientText;

    @BeforeEach
    void keepFiles() throws Exception {
        commonText = Files.readString(common);
        clientText = Files.readString(client);
        mc.gui.getChat().clearMessages(true);
    }

    @AfterEach
    void restoreFiles() throws Exception {
        Files.writeString(common, commonText);
        Files.writeString(client, clientText);
        // Reloads right after the restore, so the in-memory client config matches the restored
        // text again.
        ModConfigs.CLIENT.reload();
        restart();
        mc.gui.getChat().clearMessages(true);
        ClientChatComposerState.clear();
    }

    /** As the host restarts its integrated server: everyone leaves, it starts again, the player rejoins. */
    private void restart() {
        MinecraftServer server = TestHost.server();
        server.stop();
        server.start();
        server.login("Player", StandInLauncher.PLAYER_ID, true);
        mc.setScreen(new ChatScreen(""));
    }

    @Test
    void joinSendsTheServerFileValuesToTheClient() throws Exception {
        Files.writeString(common, """
                {playerMessageFormat: "\u00a7b[{name}] {message}", atEveryonePermission: "EVERYONE",
                 images: {allowImages: false, maxMessageImages: 3, maxImageSizeKiB: 100}}""");
        // The restart rereads the common file, and the player's join carries its values to the
        // client.
        restart();

        assertEquals("\u00a7b[{name}] {message}", ClientServerChatConfigHolder.playerMessageFormat);
        assertEquals(AtEveryonePermission.EVERYONE, ClientServerChatConfigHolder.atEveryonePermission);
        assertEquals(false, ClientChatComposerState.imagesAllowed);
        assertEquals(3, ClientChatComposerState.maxImageAttachments);
        assertEquals(100, ClientChatComposerState.maxImageSizeKiB);
    }

    @Test
    void brokenAndOutOfRangeValuesLoadValidated() throws Exception {
        Files.writeString(common, """
                {atEveryonePermission: "SOMETIMES",
                 images: {allowImages: [1], maxMessageImages: 40, maxImageSizeKiB: -5}}""");
        restart();
        // The unknown enum name falls back to OPERATORS_ONLY, 40 images are capped to 32, -5 KiB
        // is raised to 0, and an array where a boolean belongs leaves the default true.
        assertEquals(AtEveryonePermission.OPERATORS_ONLY, ClientServerChatConfigHolder.atEveryonePermission);
        assertEquals(32, ClientChatComposerState.maxImageAttachments);
        assertEquals(0, ClientChatComposerState.maxImageSizeKiB);
        assertEquals(true, ClientChatComposerState.imagesAllowed);

        // A file with a single key leaves the others at their defaults: 10 images and 8192 KiB.
        Files.writeString(common, "{atEveryonePermission: \"NOBODY\"}");
        restart();
        assertEquals(AtEveryonePermission.NOBODY, ClientServerChatConfigHolder.atEveryonePermission);
        assertEquals(10, ClientChatComposerState.maxImageAttachments);
        assertEquals(8192, ClientChatComposerState.maxImageSizeKiB);
    }

    @Test
    void aBrokenFileLeavesTheOtherInForceAndAWrongTypedSectionKeepsItsDefaults() throws Exception {
        // A client file that cannot be parsed must not stop the common file from loading.
        Files.writeString(client, "{playMentionedPingSound: }");
        Files.writeString(common, "{playerMessageFormat: \"[{name}] {message}\"}");
        ModConfigs.CLIENT.reload();
        restart();
        assertEquals("[{name}] {message}", ClientServerChatConfigHolder.playerMessageFormat);

        // Here the common file is the broken one, while the client file's emojis section has the
        // wrong type: it keeps its default while the sibling key false still applies.
        Files.writeString(common, "{images: }");
        Files.writeString(client, "{showImageUploadTutorialHint: false, emojis: \"none\"}");
        restart();
        ModConfigs.CLIENT.reload();
        assertEquals(false, ModConfigs.CLIENT.get().showImageUploadTutorialHint);
        assertEquals(true, ModConfigs.CLIENT.get().emojis.enableEmojiShortcodeReplacement);
        // The config screen must still build from these partly broken files.
        var factory = StandInLauncher.container().getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertInstanceOf(ClothConfigScreen.class, factory.createScreen(StandInLauncher.container(), mc.screen));
    }

    @Test
    void savedScreenWritesBothFilesAndTheNextStartSendsTheFormat() throws Exception {
        var factory = StandInLauncher.container().getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        mc.setScreen(factory.createScreen(StandInLauncher.container(), mc.screen));
        ClothConfigScreen screen = (ClothConfigScreen) mc.screen;
        // Entries are found by translation key; the & codes typed here are stored as section
        // signs, as the file check below shows.
        screen.getEntry("gui.chatreworked.config.server.player_message_format.name").setValue("&a{name}&r: {message}");
        screen.getEntry("gui.chatreworked.config.client.play_mentioned_ping_sound.name").setValue(false);
        assertTrue(screen.save());

        assertTrue(Files.readString(common).contains("\"playerMessageFormat\": \"\u00a7a{name}\u00a7r: {message}\""));
        assertTrue(Files.readString(client).contains("\"playMentionedPingSound\": false"));
        // Saving also updates the live client config without a reload.
        assertEquals(false, ModConfigs.CLIENT.get().playMentionedPingSound);

        restart();
        assertEquals("\u00a7a{name}\u00a7r: {message}", ClientServerChatConfigHolder.playerMessageFormat);
        mc.typeText("green name");
        mc.pressKey(257);
        mc.setScreen(new ChatScreen(""));
        mc.renderFrame();
        GuiGraphics.Text line = mc.lastFrame().texts().stream()
                .filter(text -> text.text().equals("Player: green name")).findFirst().orElseThrow();
        // Two px into the line is the start of the name, which the saved format colours green.
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GREEN),
                mc.gui.getChat().getClickedComponentStyleAt(line.x() + 2, line.y() + 4).getColor());
    }
}
