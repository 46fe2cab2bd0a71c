/*
 * Runs image messages between client and server. The local player sends real files through the
 * client sender, while send() stands in for another player's client and feeds the server start,
 * per-image upload and finish packets. Assertions read the last packet the server sent to a
 * player, the server and client image stores and the client chat. Each test begins with a cleared
 * rate limiter and chat and a newly logged-in Bob. Teardown logs Bob out and reloads the common
 * config, undoing changes made through images().
 */
package net.landano.chatreworked.server;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import javax.imageio.ImageIO;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.TestHost;
import net.landano.chatreworked.client.chat.*;
import net.landano.chatreworked.client.chat.image.*;
import net.landano.chatreworked.client.screen.ChatImageUploadErrorScreen;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.packets.*;
import net.landano.chatreworked.common.util.HashUtils;
import net.landano.chatreworked.config.CommonConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.ServerCustomPlayerMessageManager;
import net.landano.chatreworked.server.chat.image.*;
import net.landano.chatreworked.server.network.ServerPacketRateLimiter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ServerImageFlowTest {
    /**
     * Prefix of every rejection key; assertRejected appends the specific reason.
     */
    static final String KEY = "gui.chatreworked.server_image_error.";
    Minecraft mc;
    MinecraftServer server;
    ServerPlayer bob;
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() {
        mc = TestHost.boot();
        server = TestHost.server();
        ServerPacketRateLimiter.clear();
        mc.gui.getChat().clearMessages(false);
        mc.setScreen(new ChatScreen(""));
        bob = server.login("Bob", UUID.randomUUID(), false);
    }

    @AfterEach
    void tearDown() {
        server.logout(bob);
        ModConfigs.COMMON.reload();
        mc.setScreen(new ChatScreen(""));
    }

    @Test
    void twoImagesArriveAsOneMessageAndAreStoredWithPreviews() throws Exception {
        Path a = file("a.png", 40, "png"), b = file("b.png", 30, "png");
        ClientChatImageMessageSender.sendMessageWithImages("look", Optional.empty(), List.of(a, b));

        var message = lastMessage();
        assertEquals(2, message.images());
        assertEquals("look", message.content());
        // Bob receives the same message the local client shows.
        assertEquals(message, ((PlayerChatMessageS2C) last(bob)).message());
        var stored = ServerChatImageStore.imagesForMessage(message.id());
        assertArrayEquals(Files.readAllBytes(a), stored.get(0).fullBytes());
        assertArrayEquals(Files.readAllBytes(b), stored.get(1).fullBytes());
        // Every stored image also has a preview that decodes as an image.
        for (ServerChatImage image : stored) assertNotNull(ImageIO.read(new ByteArrayInputStream(image.previewBytes())));
    }

    @Test
    void jpegOverTheTargetIsStoredSmallerAndOneThatCannotShrinkIsRejected() throws Exception {
        Path big = file("big.jpg", 600, "jpg");
        images().imageCompressionTargetKiB = 100;
        ClientChatImageMessageSender.sendMessageWithImages("", Optional.empty(), List.of(big));
        byte[] full = ServerChatImageStore.imagesForMessage(lastMessage().id()).get(0).fullBytes();
        // With a 100 KiB target the stored JPEG is re-encoded to fit and ends up smaller than the
        // 600 px original.
        assertTrue(full.length <= 100 * 1024 && full.length < Files.size(big));
        assertNotNull(ImageIO.read(new ByteArrayInputStream(full)));

        // At 1 KiB no JPEG of the noise fits, so the upload fails: nothing enters the chat and an
        // error screen names the file.
        images().imageCompressionTargetKiB = 1;
        int entries = ClientUnifiedChatStore.orderedEntries().size();
        ClientChatImageMessageSender.sendMessageWithImages("", Optional.empty(), List.of(big));
        assertEquals(entries, ClientUnifiedChatStore.orderedEntries().size());
        assertInstanceOf(ChatImageUploadErrorScreen.class, mc.screen);
        assertTrue(mc.renderFrame().contains(Component.translatable(KEY + "compression_failed", "big.jpg").getString()));
    }

    @Test
    void settingsAndADamagedChunkRejectWithTheirKeys() throws Exception {
        byte[] image = png(64);
        images().allowImages = false;
        assertRejected("server_images_disabled", send(bob, false, image));
        images().allowImages = true;
        // With images allowed, the flipped byte no longer matches the hash sent in the upload
        // start.
        assertRejected("hash_mismatch", send(bob, true, image));
        images().maxMessageImages = 1;
        // One image is allowed per message, and two are sent.
        assertRejected("too_many_images", send(bob, false, image, image));
        // A 64 px noise PNG is well over 1 KiB.
        images().maxImageSizeKiB = 1;
        assertRejected("image_too_large", send(bob, false, image));
        // With the size limit at 0 this message is accepted, and it is the one whose image must
        // survive the storage rejection below.
        images().maxImageSizeKiB = 0;
        UUID kept = send(bob, false, image);
        assertInstanceOf(PlayerChatMessageS2C.class, last(bob));
        // Sets Bob's storage limit to one KiB above what he already stores, so the next 64 px
        // image goes over it.
        images().maxServerStoredPerPlayerImageDataKiB = (int) (ServerCustomPlayerMessageManager.storedImageBytes(bob.getUUID()) / 1024) + 1;
        assertRejected("storage_limit", send(bob, false, image));
        assertEquals(1, ServerChatImageStore.imagesForMessage(kept).size());
    }

    @Test
    void theMostImagesAMessageMayHaveOpenInTheViewerUpToTheLast() throws Exception {
        images().maxMessageImages = 32;
        // Sends 32 copies of one file, the most allowed per message; the command opens the viewer,
        // and left from the first wraps to the last.
        ClientChatImageMessageSender.sendMessageWithImages("", Optional.empty(), Collections.nCopies(32, file("n.png", 256, "png")));
        server.runCommand(server.getLocalPlayer(), "chatreworked_images " + lastMessage().id());
        assertTrue(mc.renderFrame().contains("1/32  n.png"));
        mc.pressKey(263);
        assertTrue(mc.renderFrame().contains("32/32  n.png"));
    }

    @Test
    void quittingDeletesImagesOnlyWhenConfigured() throws Exception {
        byte[] image = png(20);
        UUID gone = send(bob, false, image);
        server.runCommand(server.getLocalPlayer(), "chatreworked_images " + gone);
        assertEquals(1, ClientChatImageStore.imagesForMessage(gone).size());
        // Bob's image was fetched to the client before he quits, so the client store must drop it
        // too.
        mc.renderFrame();
        server.logout(bob);
        // Changed only after Bob has quit, so only Carl's images are kept when he quits.
        images().deletePlayerImagesOnQuitting = false;
        ServerPlayer carl = server.login("Carl", UUID.randomUUID(), false);
        UUID kept = send(carl, false, image);
        server.logout(carl);

        assertTrue(ServerChatImageStore.imagesForMessage(gone).isEmpty());
        assertTrue(ClientChatImageStore.imagesForMessage(gone).isEmpty());
        assertEquals(1, ServerChatImageStore.imagesForMessage(kept).size());
        // The client records which messages lost images on quit, and the chat line gets the
        // deleted notice after its label.
        assertEquals(Set.of(gone), ClientUnifiedChatStore.quittingDeletedImages);
        String chat = String.join(" ", mc.renderFrame());
        assertTrue(chat.contains("Bob: hi [1 image] " + Component.translatable("gui.chatreworked.images_deleted_after_quit").getString()), chat);
    }

    @Test
    void serverStartClearsStoredImagesAndRateCounts() throws Exception {
        byte[] image = png(20);
        UUID first = send(bob, false, image);
        // Ten image messages reach the rate count, and the eleventh is refused.
        for (int i = 0; i < 9; i++) send(bob, false, image);
        assertRejected("rate_limited", send(bob, false, image));

        // Starting the server again empties the image store and resets the counts, so Bob can send
        // right away.
        server.start();
        assertTrue(ServerChatImageStore.imagesForMessage(first).isEmpty());
        send(bob, false, image);
        assertInstanceOf(PlayerChatMessageS2C.class, last(bob));
    }

    static CommonConfig.Images images() {
        return ModConfigs.COMMON.get().images;
    }

    static CustomPlayerChatMessage lastMessage() {
        List<?> entries = ClientUnifiedChatStore.orderedEntries();
        // Newest client entry, cast as a player message.
        return ((PlayerChatEntry) entries.get(entries.size() - 1)).message();
    }

    static CustomPacketPayload last(ServerPlayer player) {
        var sent = Balm.getNetworking().sentTo(player);
        return sent.get(sent.size() - 1);
    }

    void assertRejected(String key, UUID messageId) {
        // The last packet to Bob must be the error, and no image of that message may be stored.
        assertEquals(KEY + key, ((ImageErrorS2C) last(bob)).translationKey());
        assertTrue(ServerChatImageStore.imagesForMessage(messageId).isEmpty());
    }

    byte[] png(int side) throws Exception {
        return Files.readAllBytes(file(side + ".png", side, "png"));
    }

    /** Noise, which no format shrinks much. */
    Path file(String name, int side, String format) throws Exception {
        var image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        // Seeding with the side length keeps each size's noise identical across runs and tests.
        var random = new Random(side);
        for (int i = 0; i < side * side; i++) image.setRGB(i % side, i / side, random.nextInt());
        Path path = dir.resolve(name);
        ImageIO.write(image, format, path.toFile());
        return path;
    }

    /** Another player's client: one chunk per image, a byte flipped when damaged. */
    static UUID send(ServerPlayer player, boolean damaged, byte[]... images) {
        var net = Balm.getNetworking();
        UUID id = UUID.randomUUID();
        List<ChatImageMeta> metas = new ArrayList<>();
        // Image ids are random, indexes follow argument order, and file names are 0.png, 1.png and
        // so on.
        for (int i = 0; i < images.length; i++) metas.add(new ChatImageMeta(UUID.randomUUID(), i, i + ".png"));
        net.handleServerbound(player, new ImageMessageStartC2SPacket(id, "hi", Optional.empty(), metas));
        for (ChatImageMeta meta : metas) {
            byte[] bytes = images[meta.index()], chunk = bytes.clone();
            // XOR with 0 leaves the copy intact, while the declared length and hash always
            // describe the undamaged bytes.
            chunk[9] ^= damaged ? 1 : 0;
            UUID transfer = UUID.randomUUID();
            // Each image goes as one chunk, its total count 1, with the SHA-256 of the original
            // bytes.
            net.handleServerbound(player, new ImageUploadStartC2SPacket(transfer, id, meta.imageId(), meta.index(), meta.fileName(), bytes.length, 1, HashUtils.sha256(bytes)));
            net.handleServerbound(player, new ImageUploadChunkC2SPacket(transfer, 0, chunk));
            net.handleServerbound(player, new ImageUploadFinishC2SPacket(transfer));
        }
        net.handleServerbound(player, new ImageMessageFinishC2SPacket(id));
        return id;
    }
}
