/*
 * Sends a two-image message from the local player, clicks its image label to open the viewer, then
 * checks paging, closing, the chunked full-image download and saving to disk. Setup uses up the
 * rate limiter's full-image requests, so the viewer first shows previews; tests that clear the
 * limiter let the full image come in. drawnWidth reads the pixel width of the texture drawn last,
 * which tells the 256 px preview from the 300 px full JPEG or the 40 px PNG. Teardown restores the
 * compression target, the download location, the limiter, the composer, the tutorial flag and the
 * chat.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.image.ClientChatImage;
import net.landano.chatreworked.client.chat.image.ClientChatImageStore;
import net.landano.chatreworked.client.chat.tutorial.ClientChatTutorialHandler;
import net.landano.chatreworked.client.screen.ChatImageViewerScreen;
import net.landano.chatreworked.common.network.packets.FullImageChunkS2C;
import net.landano.chatreworked.common.network.packets.FullImageRequestC2SPacket;
import net.landano.chatreworked.config.ClientConfig.ImagesDownloadLocation;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.network.ServerPacketRateLimiter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics.Text;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInLauncher;

/**
 * A player sends a noisy PNG that the server stores as a 300 px JPEG (256 px preview) and a 40 px
 * PNG, then clicks the message's label while full-image answers are held back by the rate limit.
 */
class ImageViewerTest {
    /**
     * JUnit gives each test its own empty directory for the two source images.
     */
    @TempDir
    Path dir;
    Minecraft mc;
    MinecraftServer server;
    UUID messageId;

    @BeforeEach
    void sendTwoImagesAndClickTheLabel() throws Exception {
        mc = TestHost.boot();
        server = TestHost.server();
        // Lowered from the 3072 restored in teardown, so the noise PNG is over the target.
        ModConfigs.COMMON.get().images.imageCompressionTargetKiB = 64;
        BufferedImage noise = new BufferedImage(300, 225, BufferedImage.TYPE_INT_RGB);
        // A fixed seed makes the noise, and so the stored sizes, the same on every run.
        Random random = new Random(5);
        for (int i = 0; i < 300 * 225; i++) {
            noise.setRGB(i % 300, i / 300, random.nextInt());
        }
        // The ? in this name comes out as _ in saved file names, as the download test shows with
        // cat_.
        Path cat = dir.resolve("cat?.png");
        Path small = dir.resolve("b.png");
        ImageIO.write(noise, "png", cat.toFile());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "png", small.toFile());
        mc.setScreen(new ChatScreen(""));
        mc.dropFiles(List.of(cat, small));
        mc.typeText("look");
        mc.pressKey(257);

        // Forty acquisitions exhaust the local player's full-image-request allowance, so the
        // viewer can only show previews until a test clears the limiter.
        for (int i = 0; i < 40; i++) {
            ServerPacketRateLimiter.tryAcquire(StandInLauncher.PLAYER_ID, ServerPacketRateLimiter.Kind.FULL_IMAGE_REQUEST);
        }
        mc.setScreen(new ChatScreen(""));
        mc.renderFrame();
        Text line = mc.lastFrame().texts().stream().filter(t -> t.text().contains("[2 images]")).findFirst().orElseThrow();
        // Skips the text before [ and adds 6 px, so the click lands inside the label.
        int x = line.x() + mc.font.width(line.text().substring(0, line.text().indexOf('['))) + 6;
        // The label's click value holds the message id after a 21-character prefix.
        messageId = UUID.fromString(mc.gui.getChat().getClickedComponentStyleAt(x, line.y() + 4).getClickEvent().getValue().substring(21));
        mc.click(x, line.y() + 4);
    }

    @AfterEach
    void reset() {
        ModConfigs.COMMON.get().images.imageCompressionTargetKiB = 3072;
        ModConfigs.CLIENT.get().imagesDownloadLocation = ImagesDownloadLocation.USER_DOWNLOADS;
        ServerPacketRateLimiter.clear();
        ClientChatComposerState.clear();
        ClientChatTutorialHandler.setHasAttachedImage(false);
        mc.gui.getChat().clearMessages(false);
        mc.setScreen(new ChatScreen(""));
    }

    @Test
    void theLabelOpensTheViewerOnItsPreviewsAndCloseGoesBackToTheChat() {
        assertInstanceOf(ChatImageViewerScreen.class, mc.screen);
        assertTrue(mc.renderFrame().contains("1/2  cat?.png"));
        assertEquals(256, drawnWidth());
        click("×");
        assertInstanceOf(ChatScreen.class, mc.screen);
    }

    @Test
    void aCorruptedChunkIsRefusedAndTheRetryBringsTheFullImageInChunks() {
        mc.renderFrame();
        ServerPlayer bob = server.login("Bob", UUID.randomUUID(), false);
        Balm.getNetworking().handleServerbound(bob, new FullImageRequestC2SPacket(messageId, image().imageId()));
        List<FullImageChunkS2C> chunks = Balm.getNetworking().sentTo(bob).stream()
                .filter(FullImageChunkS2C.class::isInstance).map(FullImageChunkS2C.class::cast).toList();
        server.logout(bob);
        assertTrue(chunks.size() > 1);
        for (FullImageChunkS2C c : chunks) {
            byte[] bytes = c.bytes().clone();
            if (c.chunkIndex() == 1) {
                // Flipping one byte of the second chunk makes the rebuilt image disagree with the
                // SHA-256 sent in every chunk, so the viewer keeps the preview.
                bytes[9] ^= 1;
            }
            // The chunks produced for Bob's request are replayed to the local player, whose own
            // request is held back by the limiter.
            Balm.getNetworking().sendTo(server.getLocalPlayer(), new FullImageChunkS2C(c.messageId(), c.imageId(), c.index(),
                    c.fileName(), c.totalBytes(), c.totalChunks(), c.sha256(), c.chunkIndex(), bytes));
        }
        assertEquals(256, drawnWidth());

        // Once the limiter is cleared the retry is not immediate: after 19 ticks the preview still
        // shows, and the 20th tick brings the 300 px image.
        ServerPacketRateLimiter.clear();
        for (int i = 0; i < 19; i++) {
            mc.runTick();
        }
        assertEquals(256, drawnWidth());
        mc.runTick();
        assertEquals(300, drawnWidth());
    }

    @Test
    void arrowsAndSideButtonsWrapAroundAndEscapeGoesBackToTheChat() {
        ServerPacketRateLimiter.clear();
        // 263 and 262 are the GLFW left and right arrow codes; left from image 1 wraps to 2/2.
        mc.pressKey(263);
        assertTrue(mc.renderFrame().contains("2/2  b.png"));
        assertEquals(40, drawnWidth());
        mc.pressKey(262);
        assertTrue(mc.renderFrame().contains("1/2  cat?.png"));
        click("‹");
        assertTrue(mc.renderFrame().contains("2/2  b.png"));
        click("›");
        assertTrue(mc.renderFrame().contains("1/2  cat?.png"));
        // With the limiter cleared, the full 300 px image has replaced the preview.
        assertEquals(300, drawnWidth());
        // 256 is the GLFW Escape code.
        mc.pressKey(256);
        assertInstanceOf(ChatScreen.class, mc.screen);
    }

    @Test
    void downloadsNeverOverwriteAndTheStatusSaysWhereOrWhyNot() throws Exception {
        ModConfigs.CLIENT.get().imagesDownloadLocation = ImagesDownloadLocation.MODPACK_DIR;
        ServerPacketRateLimiter.clear();
        Path downloads = mc.gameDirectory.toPath().resolve("chatreworked/downloads");
        TestHost.deleteTree(downloads);
        Files.createDirectories(downloads.getParent());
        // A plain file in the place of the downloads folder makes creating the folder fail.
        Files.writeString(downloads, "");
        mc.renderFrame();
        // The arrow opens a confirmation that says where the file will go.
        click("↓");
        assertTrue(mc.renderFrame().contains("The image will be saved to the chatreworked folder of this instance."));
        click("Download");
        assertTrue(mc.renderFrame().stream().anyMatch(s -> s.startsWith("Download failed: ")));

        Files.delete(downloads);
        // A saved name is the cleaned original name plus the first 8 characters of the image id.
        // Saving the same image again adds (1) instead of overwriting.
        String name = "cat_ [" + image().imageId().toString().substring(0, 8) + "]";
        for (String saved : List.of(name + ".jpg", name + " (1).jpg")) {
            click("↓");
            mc.renderFrame();
            click("Download");
            assertTrue(mc.renderFrame().contains("Saved " + saved + " to the chatreworked folder."));
            // The file on disk holds the full bytes the client keeps, not the preview.
            assertArrayEquals(image().fullBytes(), Files.readAllBytes(downloads.resolve(saved)));
        }
    }

    private ClientChatImage image() {
        // First image of the message as held in the client store.
        return ClientChatImageStore.imagesForMessage(messageId).get(0);
    }

    /** Width of the image the viewer drew last, as registered with the texture manager. */
    private int drawnWidth() {
        mc.renderFrame();
        List<ResourceLocation> blits = mc.lastFrame().blits();
        return ((DynamicTexture) mc.getTextureManager().getTexture(blits.get(blits.size() - 1))).getPixels().getWidth();
    }

    private void click(String label) {
        Text text = mc.lastFrame().texts().stream().filter(t -> t.text().equals(label)).findFirst().orElseThrow();
        // Clicks the horizontal middle of the label, 4 px below its top.
        mc.click(text.x() + mc.font.width(label) / 2.0, text.y() + 4);
    }
}
