/*
 * Drives the client chat screen through the test host: dropping files onto it, clicking, typing
 * and pressing keys, then reading rendered text lines and the packets a second logged-in player
 * receives. Each test starts from a reset composer, chat and server message state, and restores
 * the limits it changes. Images are written as small random-pixel PNG or JPEG files in a temporary
 * directory.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.tutorial.ClientChatTutorialHandler;
import net.landano.chatreworked.client.screen.ChatFileDropFailureScreen;
import net.landano.chatreworked.client.screen.ChatImageUploadErrorScreen;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.network.packets.PlayerChatMessageS2C;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.mixin.client.ChatScreenAccessor;
import net.landano.chatreworked.server.chat.ServerCustomPlayerMessageManager;
import net.landano.chatreworked.server.chat.image.ServerChatImage;
import net.landano.chatreworked.server.chat.image.ServerChatImageStore;
import net.landano.chatreworked.server.network.ServerPacketRateLimiter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatComposerTest {
    private static final String HINT = "Tip: drop PNG or JPEG files on the chat to attach images.";
    @TempDir
    Path dir;
    Minecraft mc;
    ServerPlayer watcher;
    int maxImages;
    int maxKiB;

    /**
     * The client limits are saved before reset runs, so reset restores the values from before any
     * test changed them; watcher is still null on that first reset.
     */
    @BeforeEach
    void open() {
        mc = TestHost.boot();
        maxImages = ClientChatComposerState.maxImageAttachments;
        maxKiB = ClientChatComposerState.maxImageSizeKiB;
        reset();
        // A second player whose received packets arrived() reads, to see what the server
        // broadcast.
        watcher = TestHost.server().login("Watcher", UUID.randomUUID(), false);
    }

    @AfterEach
    void reset() {
        if (watcher != null) TestHost.server().logout(watcher);
        ClientChatComposerState.maxImageAttachments = maxImages;
        ClientChatComposerState.maxImageSizeKiB = maxKiB;
        ClientChatComposerState.clear();
        ClientChatTutorialHandler.setHasAttachedImage(false);
        ServerPacketRateLimiter.clear();
        ServerCustomPlayerMessageManager.clear();
        mc.gui.getChat().clearMessages(true);
        mc.setScreen(new ChatScreen(""));
    }

    /**
     * Keeps only player message packets, in the order they were sent to the watcher.
     */
    List<CustomPlayerChatMessage> arrived() {
        return Balm.getNetworking().sentTo(watcher).stream()
                .filter(p -> p instanceof PlayerChatMessageS2C).map(p -> ((PlayerChatMessageS2C) p).message()).toList();
    }

    /**
     * The lines must appear next to each other and in this order within one rendered frame.
     */
    void assertShows(String... lines) {
        List<String> frame = mc.renderFrame();
        assertTrue(Collections.indexOfSubList(frame, List.of(lines)) >= 0, frame.toString());
    }

    /**
     * The fixed seed gives the same pixels on every run; i % size is the column and i / size the
     * row.
     */
    Path image(String name, int size, String format) throws Exception {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int i = 0; i < size * size; i++) img.setRGB(i % size, i / size, random.nextInt());
        Path path = dir.resolve(name);
        ImageIO.write(img, format, path.toFile());
        return path;
    }

    List<String> dropTwo() throws Exception {
        mc.dropFiles(List.of(image("cat.png", 8, "png"), image("dog.jpg", 8, "jpg")));
        return mc.renderFrame();
    }

    @Test
    void droppedPngAndJpegBecomeChipsAndTheHintGoesForGood() throws Exception {
        assertTrue(mc.renderFrame().contains(HINT));
        List<String> frame = dropTwo();
        assertTrue(frame.containsAll(List.of("cat.png", "dog.jpg")), frame.toString());
        assertFalse(frame.contains(HINT));
        // Reloading from the config directory checks that the attached-image flag was saved, not
        // only set in memory.
        ClientChatTutorialHandler.load(FMLPaths.CONFIGDIR.get());
        assertTrue(ClientChatTutorialHandler.getHasAttachedImage());
    }

    @Test
    void badAndSurplusFilesAreListedInTheDialogWhileGoodOnesStay() throws Exception {
        // With a limit of 2, the third valid image, cow.png, is over the limit; fake.png has a PNG
        // name but text content, so it is listed as not an image.
        ClientChatComposerState.maxImageAttachments = 2;
        Path text = Files.writeString(dir.resolve("notes.txt"), "hello");
        Path fake = Files.writeString(dir.resolve("fake.png"), "hello");
        Path cat = image("cat.png", 8, "png");
        Path dog = image("dog.jpg", 8, "jpg");
        mc.dropFiles(List.of(text, cat, fake, dog, image("cow.png", 8, "png")));
        assertInstanceOf(ChatFileDropFailureScreen.class, mc.screen);
        assertShows("Some files could not be attached", "Not PNG or JPEG images:", "notes.txt", "fake.png",
                "Over the limit of 2 images per message:", "cow.png", "Done");
        assertEquals(List.of(cat, dog), ClientChatComposerState.imageAttachments());
        // A click near the bottom centre of the dialog; the next assertion shows it closed and the
        // chat screen came back.
        mc.click(mc.screen.width / 2, mc.screen.height - 25);
        assertInstanceOf(ChatScreen.class, mc.screen);
        assertTrue(mc.renderFrame().containsAll(List.of("cat.png", "dog.jpg")));
    }

    @Test
    void cancellingTheFirstChipLeavesTheSecondAndRefocusesTheInput() throws Exception {
        dropTwo();
        mc.click(155, mc.screen.height - 24);
        List<String> frame = mc.renderFrame();
        assertEquals(List.of(dir.resolve("dog.jpg")), ClientChatComposerState.imageAttachments());
        assertTrue(frame.contains("dog.jpg") && !frame.contains("cat.png"), frame.toString());
        mc.typeText("hi");
        assertEquals("hi", input().getValue());
    }

    @Test
    void enterSendsBothImagesWithTheLineAndReplyAndClearsTheComposer() throws Exception {
        UUID replyTo = UUID.randomUUID();
        // The reply target uses the same UUID as both message id and owner; only its id is checked
        // later.
        ClientChatComposerState.beginReply(new CustomPlayerChatMessage(replyTo, replyTo, "Bob", "hi", Optional.empty(), 0, false, false));
        dropTwo();
        mc.typeText("look");
        mc.pressKey(257);
        CustomPlayerChatMessage message = arrived().get(0);
        assertEquals("look", message.content());
        assertEquals(2, message.images());
        assertEquals(Optional.of(replyTo), message.replyingTo());
        // Stored names follow the drop order, cat then dog.
        List<ServerChatImage> stored = ServerChatImageStore.imagesForMessage(message.id());
        assertEquals(List.of("cat.png", "dog.jpg"), stored.stream().map(ServerChatImage::fileName).toList());
        assertTrue(stored.stream().allMatch(ServerChatImage::hasFull));
        assertEquals(0, ClientChatComposerState.imageAttachmentCount());
        mc.setScreen(new ChatScreen(""));
        assertFalse(mc.renderFrame().contains("cat.png"));
    }

    @Test
    void aBlankLineSendsOnlyWithImages() throws Exception {
        // With no text and no images the key press sends nothing, so the watcher receives no
        // message.
        mc.pressKey(257);
        assertEquals(List.of(), arrived());
        mc.setScreen(new ChatScreen(""));
        mc.dropFiles(List.of(image("cat.png", 8, "png")));
        mc.pressKey(257);
        assertEquals(1, arrived().get(0).images());
    }

    @Test
    void typedShortcodesOfSupportedEmojisAreReplacedUnlessTurnedOff() {
        // Known shortcodes are replaced as typed, while an unknown one stays as written.
        mc.typeText(":fire: and :sob: and :nosuch:");
        assertEquals("\uD83D\uDD25 and \uD83D\uDE2D and :nosuch:", input().getValue());
        // The switch is turned back on before the assertion, so a failure cannot leave it off for
        // later tests.
        ModConfigs.CLIENT.get().emojis.enableEmojiShortcodeReplacement = false;
        mc.typeText(" :fire:");
        ModConfigs.CLIENT.get().emojis.enableEmojiShortcodeReplacement = true;
        assertTrue(input().getValue().endsWith(" :fire:"));
    }

    @Test
    void anImageOverTheSizeLimitOpensTheErrorDialogSendsNothingAndKeepsTheDraft() throws Exception {
        // With 1 KiB, the limit is 1024 / 1048576, about 0.00098 MiB, which rounds to "0.00" at
        // two decimals, as the dialog text below shows.
        ClientChatComposerState.maxImageSizeKiB = 1;
        UUID replyTo = UUID.randomUUID();
        ClientChatComposerState.beginReply(new CustomPlayerChatMessage(replyTo, replyTo, "Bob", "hi", Optional.empty(), 0, false, false));
        mc.dropFiles(List.of(image("cat.png", 8, "png"), image("big.png", 64, "png")));
        mc.typeText("with big one");
        mc.pressKey(257);
        assertInstanceOf(ChatImageUploadErrorScreen.class, mc.screen);
        assertShows("Could not send images", "big.png is too large: images may be at most 0.00 MiB.", "Done");
        assertEquals(List.of(), arrived());
        mc.pressKey(256);
        assertInstanceOf(ChatScreen.class, mc.screen);
        assertEquals("with big one", input().getValue());
        assertEquals(2, ClientChatComposerState.imageAttachmentCount());
        assertEquals(Optional.of(replyTo), ClientChatComposerState.replyingTo());
        // No message with this id was sent, so the images command finds none to show.
        input().setValue("/chatreworked_images " + replyTo);
        mc.pressKey(257);
        assertShows("This message has no images.");
        mc.pressKey(256);
        assertEquals("", input().getValue());
    }

    /**
     * Reads the chat screen's input box through the mixin accessor, so it assumes the current
     * screen is a chat screen.
     */
    EditBox input() {
        return ((ChatScreenAccessor) mc.screen).getInput();
    }
}
