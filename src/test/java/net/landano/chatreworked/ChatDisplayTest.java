/*
 * Drives the chat HUD through the booted client: helpers add system lines, type and send with
 * Enter, or push another player's message through the server-bound packets, then render a frame
 * and read where each text was drawn. Each test starts from an emptied chat and composer, a fresh
 * chat screen and a newly logged-in Alex. Teardown logs Alex out, swaps in a new client level and
 * restores scale, spacing and the ping setting, so no test leaks into the next. The newest text
 * sits at y 192 and each older row is 9 px higher.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.client.chat.*;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.network.packets.*;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.mixin.client.ChatScreenAccessor;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.*;

/** Layout at the defaults: gui 427x240, chat bottom at y 200, rows of 9 px, text from x 4 in 6 px glyphs. */
class ChatDisplayTest {
    static final Minecraft MC = TestHost.boot();
    ServerPlayer alex;

    @BeforeEach
    void open() {
        MC.gui.getChat().clearMessages(false);
        ClientChatComposerState.clear();
        MC.setScreen(new ChatScreen(""));
        // Parks the cursor in the top-left corner so no hover tooltip shows up among the rendered
        // texts.
        MC.moveMouse(0, 0);
        alex = TestHost.server().login("Alex", UUID.randomUUID(), false);
    }

    @AfterEach
    void reset() {
        TestHost.server().logout(alex);
        // A new client level drops any scoreboard team a test added to the old one's scoreboard.
        MC.level = new ClientLevel();
        MC.options.chatScale().set(1.0);
        MC.options.chatLineSpacing().set(0.0);
        ModConfigs.CLIENT.get().playMentionedPingSound = true;
        MC.setScreen(new ChatScreen(""));
    }

    static void add(String text) {
        MC.gui.getChat().addMessage(Component.literal(text));
    }

    static void lines(int n) {
        for (int i = 0; i < n; i++) add("line " + i);
    }

    /** Typed and sent with Enter, then the chat is opened again. */
    static void type(String text) {
        MC.typeText(text);
        MC.pressKey(257);
        MC.setScreen(new ChatScreen(""));
    }

    static void say(ServerPlayer player, String text) {
        // Sends plain text as an image message with an empty image list: a start packet, then a
        // finish packet under the same fresh id.
        UUID id = UUID.randomUUID();
        Balm.getNetworking().handleServerbound(player, new ImageMessageStartC2SPacket(id, text, Optional.empty(), List.of()));
        Balm.getNetworking().handleServerbound(player, new ImageMessageFinishC2SPacket(id));
    }

    /** Where a fresh frame drew this text, or -1. */
    static int y(String text) {
        MC.renderFrame();
        // Only the first match counts, and -1 also covers text scrolled out of view or faded.
        return MC.lastFrame().texts().stream().filter(t -> t.text().equals(text)).mapToInt(GuiGraphics.Text::y).findFirst().orElse(-1);
    }

    static Style style(int glyph) {
        // Aims at the horizontal centre of the given glyph on the bottom row: glyph 8 is at 4 + 48
        // + 3 = 55, and y 195 lies inside the row from 191 to 200.
        return MC.gui.getChat().getClickedComponentStyleAt(4 + glyph * 6 + 3, 195);
    }

    static String input() {
        return ((ChatScreenAccessor) MC.screen).getInput().getValue();
    }

    @Test
    void linesDrawInOrderNewestAtTheBottomAndFadeWhenClosed() {
        add("server says hi");
        type("hello **bold**");
        say(alex, "yo");
        MC.setScreen(null);
        assertEquals(List.of("server says hi", "Player: hello bold", "Alex: yo"), MC.renderFrame());
        // The text is one pixel below its row's top at 191; the system line two rows up is at 192
        // - 18 = 174.
        assertEquals(192, y("Alex: yo"));
        // After 200 ticks with the screen closed every line has faded, and reopening the chat
        // draws them again.
        for (int i = 0; i < 200; i++) MC.runTick();
        assertEquals(List.of(), MC.renderFrame());
        MC.setScreen(new ChatScreen(""));
        assertEquals(174, y("server says hi"));
    }

    @Test
    void anOwnEditReplacesTheMessageForEveryoneAndAnotherPlayersEditIsRefused() {
        type("my own words");
        say(alex, "alex words");
        // Entry 0 is the oldest, the local player's own message.
        CustomPlayerChatMessage own = ((PlayerChatEntry) ClientUnifiedChatStore.orderedEntries().get(0)).message();
        ClientChatComposerState.beginEdit(own);
        MC.typeText(" (fixed)");
        MC.pressKey(257);
        // Alex tries to edit a message he does not own; both the rendered line and the last packet
        // to Alex keep the owner's edit.
        Balm.getNetworking().handleServerbound(alex, new EditMessageC2SPacket(own.id(), "hacked"));
        assertEquals(List.of("Player: my own words (fixed) (edited)", "Alex: alex words"), MC.renderFrame());
        var sent = Balm.getNetworking().sentTo(alex);
        assertEquals("my own words (fixed)", ((PlayerChatMessageS2C) sent.get(sent.size() - 1)).message().content());
    }

    @Test
    void scrollingByLinesMovesByPixelsAndIsClamped() {
        lines(30);
        MC.scroll(1);
        assertEquals(192, y("line 22"));
        assertEquals(-1, y("line 23"));
        MC.scroll(1);
        MC.scroll(1);
        assertEquals(21, y("line 0"));
        assertEquals(192, y("line 19"));
        MC.scroll(-1);
        MC.scroll(-1);
        assertEquals(192, y("line 29"));
    }

    @Test
    void clickOnReplyStripScrollsToAndHighlightsTheRepliedMessage() {
        type("first");
        lines(25);
        ClientChatComposerState.beginReply(((PlayerChatEntry) ClientUnifiedChatStore.orderedEntries().get(0)).message());
        type("answer");
        // After 25 filler lines the quoted message is off screen, while its reply strip is drawn 7
        // px above the answer.
        assertEquals(-1, y("Player: first"));
        assertEquals(185, y("\u25B6 Player: first"));
        assertEquals(192, y("Player: answer"));
        // The click lands inside the strip. The scroll takes a few ticks to bring the target to
        // the top row (text y 21), and a translucent blue fill marks that row from y 20.
        MC.click(10, 187);
        for (int i = 0; i < 5; i++) MC.runTick();
        assertEquals(21, y("Player: first"));
        assertTrue(MC.lastFrame().fills().stream().anyMatch(f -> f.minY() == 20 && f.color() == (90 << 24 | 0x5555FF)));
    }

    @Test
    void stylesUnderMentionLinkAndEmoji() {
        type("@Alex @Nobody https://a.io \uD83D\uDD25");
        // A mention of a name that is not online gets no click action.
        assertNull(style(14).getClickEvent());
        MC.click(4 + 8 * 6 + 3, 195);
        assertEquals("/tell Alex ", input());
        MC.click(4 + 22 * 6 + 3, 195);
        assertEquals("https://a.io", MC.openedUrls().get(MC.openedUrls().size() - 1));
        MC.moveMouse(4 + 35 * 6 + 3, 195);
        // Hovering the emoji draws its name as a tooltip.
        assertTrue(MC.renderFrame().contains("fire"));
    }

    @Test
    void clearingEmptiesTheStoreAndResetsTheScroll() {
        lines(30);
        MC.scroll(1);
        // Clearing while scrolled must also zero the offset, or the next 30 lines would not end in
        // the bottom row.
        MC.gui.getChat().clearMessages(false);
        assertEquals(List.of(), ClientUnifiedChatStore.orderedEntries());
        lines(30);
        assertEquals(192, y("line 29"));
    }

    @Test
    void keepsTheNewest500Entries() {
        // Adds 501 messages, m0 to m500, so the oldest, m0, is dropped.
        for (int i = 0; i <= 500; i++) add("m" + i);
        List<ChatEntry> entries = ClientUnifiedChatStore.orderedEntries();
        assertEquals(500, entries.size());
        assertEquals("m1", ((SystemChatEntry) entries.get(0)).copyText());
    }

    @Test
    void serverFormatTakesTheTeamColourPrefixAndSuffix() {
        PlayerTeam team = MC.level.getScoreboard().addPlayerTeam("red");
        team.setPlayerPrefix(Component.literal("[R] "));
        team.setPlayerSuffix(Component.literal("!"));
        team.setColor(ChatFormatting.RED);
        MC.level.getScoreboard().addPlayerToTeam("Alex", team);
        say(alex, "hi");
        assertEquals(192, y("[R] Alex!: hi"));
        // Glyph 4 is the A right after the four-character prefix, so the name carries the team
        // colour.
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), style(4).getColor());
    }

    @Test
    void mentionOfTheLocalPlayerPingsAndScrollsToIt() {
        lines(30);
        List<?> played = MC.getSoundManager().played();
        int sounds = played.size();
        type("@Player me");
        say(alex, "@everyone");
        // Even while scrolled up, a message mentioning the local player brings the chat back so
        // that message sits in the bottom row.
        MC.scroll(1);
        say(alex, "hey @Player");
        assertEquals(sounds + 1, played.size());
        assertEquals(192, y("Alex: hey @Player"));
        // With the ping sound off, the sound count stays the same but the scroll to the mention
        // still happens.
        ModConfigs.CLIENT.get().playMentionedPingSound = false;
        MC.scroll(1);
        say(alex, "again @Player");
        assertEquals(sounds + 1, played.size());
        assertEquals(192, y("Alex: again @Player"));
    }

    @Test
    void layoutFollowsChatScaleAndLineSpacing() {
        MC.options.chatScale().set(0.5);
        MC.options.chatLineSpacing().set(1.0);
        type("hello");
        // Rows of 18 px with text 12 px above their bottom, at 400 in chat units: y 194 on screen.
        assertEquals(194, y("Player: hello"));
        assertTrue(MC.lastFrame().fills().contains(new GuiGraphics.Fill(0, 191, 326, 200, 127 << 24)));
        // At half scale, screen x 3 is chat x 6, inside the first glyph of the name (chat x 4 to
        // 10).
        MC.click(3, 192);
        assertEquals("/tell Player ", input());
    }
}
