/*
 * Draws the unified chat history from the bottom up with per-pixel scrolling, and maps mouse
 * positions back onto entries for hover styles and clicks. render, entryAt and
 * scrollToMessageInternal each rebuild the same geometry from the chat scale, width and height,
 * with the bottom edge 40 GUI pixels above the screen bottom. Each then stacks entries upward from
 * bottom + scrollPixels, starting at the list's last element, so all three agree on where an entry
 * sits. scrollPixels is shared state that each of those three clamps to the scrollable range
 * before using it. Highlight start ticks are recorded by the scroll-to and highlight requests and
 * read back during render, and a static activeRenderer lets static callers reach the renderer of
 * the GUI's current chat component.
 */
package net.landano.chatreworked.client.render;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.landano.chatreworked.client.access.ChatComponentRendererAccess;
import net.landano.chatreworked.client.chat.ChatClickTarget;
import net.landano.chatreworked.client.chat.ChatEntry;
import net.landano.chatreworked.client.chat.ChatEntryHover;
import net.landano.chatreworked.client.chat.ChatRenderContext;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.chat.PlayerChatEntry;
import net.landano.chatreworked.client.chat.VanillaChatMetrics;
import net.landano.chatreworked.client.compat.raised.RaisedCompat;
import net.landano.chatreworked.mixin.client.ChatComponentInvoker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.ChatVisiblity;

import org.jetbrains.annotations.Nullable;

public final class PixelChatRenderer {
    private final ChatComponent chat;
    /**
     * Pixels the stack is pushed down past the bottom edge; 0 shows the last entry at the bottom.
     * Only render, entryAt and scrollToMessageInternal clamp it, so scrollLines can leave it out
     * of range until one of them runs.
     */
    private int scrollPixels;

    private static final int HIGHLIGHT_FADE_IN_TICKS = 5;
    private static final int HIGHLIGHT_HOLD_TICKS = 10;
    private static final int HIGHLIGHT_FADE_OUT_TICKS = 5;
    /**
     * Highlight timeline: 5 ticks fading in, 10 ticks held, 5 ticks fading out, so 20 ticks in
     * all.
     */
    private static final int HIGHLIGHT_TOTAL_TICKS = HIGHLIGHT_FADE_IN_TICKS + HIGHLIGHT_HOLD_TICKS + HIGHLIGHT_FADE_OUT_TICKS;
    /**
     * Set by render when this renderer's chat is the one the GUI uses, and by
     * resolveActiveRenderer; it is the fallback when the chat component yields no renderer.
     */
    private static @Nullable PixelChatRenderer activeRenderer;

    /**
     * Maps a message id to the tick its highlight started. An entry is removed only inside
     * highlightStrength, which runs only for visible player entries during render.
     */
    private final Map<UUID, Integer> highlightedMessages = new HashMap<>();

    public PixelChatRenderer(ChatComponent chat) {this.chat = chat;}

    public void render(GuiGraphics graphics, int currentTick, int mouseX, int mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui.getChat() == chat) {activeRenderer = this;}
        if (minecraft.options.chatVisibility().get() == ChatVisiblity.HIDDEN) {return;}

        List<ChatEntry> entries = ClientUnifiedChatStore.orderedEntries();
        if (entries.isEmpty()) {return;}

        // Focus is read from the GUI's chat component rather than this.chat.
        boolean focused = ((ChatComponentInvoker) minecraft.gui.getChat()).chatreworked$getChatFocused();
        double scale = chat.getScale();
        // Width in unscaled chat units, e.g. width 320 at scale 0.5 gives 640.
        int chatWidth = Mth.ceil((float) chat.getWidth() / (float) scale);
        int chatHeight = chat.getHeight();
        int guiHeight = graphics.guiHeight();
        // Example: guiHeight 240 at scale 0.5 gives floor(200 / 0.5) = 400, and top is then 400 -
        // chatHeight.
        int bottom = Mth.floor((float) (guiHeight - 40) / (float) scale);
        int top = bottom - chatHeight;

        VanillaChatMetrics metrics = new VanillaChatMetrics(minecraft);
        int totalHeight = totalHeight(entries, minecraft.font, chatWidth);
        // Example: total 300 and chatHeight 180 give a maximum scroll of 120; content shorter than
        // the chat gives 0.
        int maxScroll = Math.max(0, totalHeight - chatHeight);
        scrollPixels = Mth.clamp(scrollPixels, 0, maxScroll);

        ChatRenderContext context = new ChatRenderContext(
                minecraft,
                minecraft.font,
                currentTick,
                focused,
                metrics
        );

        graphics.pose().pushPose();
        graphics.pose().scale((float) scale, (float) scale, 1.0F);
        graphics.pose().translate(metrics.chatTranslateX, 0.0F, 0.0F);

        int raisedX = RaisedCompat.chatX();
        int raisedY = RaisedCompat.chatY();

        // Scissor coordinates are screen space, so chat-space bounds are multiplied back by the
        // scale and shifted by Raised's offset; the bottom edge gets 2 extra pixels.
        int scissorLeft = Mth.floor((metrics.chatTranslateX + metrics.visualLeft()) * scale) + raisedX;
        int scissorTop = Mth.floor(top * scale) + raisedY;
        int scissorRight = Mth.ceil(metrics.screenVisualRight(chatWidth) * scale) + raisedX;
        int scissorBottom = Mth.ceil((bottom + 2) * scale) + raisedY;
        graphics.enableScissor(scissorLeft, scissorTop, scissorRight, scissorBottom);

        int bottomY = bottom + scrollPixels;
        // entryAt returns null unless a ChatScreen is open, so hover is only drawn while chat is
        // open.
        ChatEntryHit hoveredHit = entryAt(mouseX, mouseY);
        ChatEntryHover hover = hoveredHit == null ? null : new ChatEntryHover(hoveredHit.entry(), hoveredHit.localX(), hoveredHit.localY());
        for (int i = entries.size() - 1; i >= 0; i--) {
            ChatEntry entry = entries.get(i);
            int alpha = alphaFor(entry, currentTick, focused, minecraft);
            // Entries at alpha 3 or below are skipped and take up no vertical space in this pass,
            // so later entries stack directly over them.
            if (alpha > 3) {
                int entryHeight = entry.measure(minecraft.font, chatWidth);
                int y = bottomY - entryHeight;
                // Only entries overlapping the band between top and bottom are drawn, but every
                // non-faded entry still advances bottomY so the ones above land in the right
                // place.
                boolean visible = y < bottom && y + entryHeight > top;
                if (visible) {
                    float highlightStrength = 0.0F;
                    if (entry instanceof PlayerChatEntry playerEntry) {
                        highlightStrength = highlightStrength(playerEntry.message().id(), currentTick);
                    }
                    entry.render(
                            context,
                            graphics,
                            0,
                            y,
                            chatWidth,
                            alpha,
                            hover != null && hover.is(entry) ? hover : null,
                            highlightStrength
                    );
                }
                bottomY = y;
                // Once the stack has risen past the top edge, nothing further can be visible.
                if (bottomY < top) {break;}
            }
        }

        graphics.disableScissor();
        graphics.pose().popPose();
    }

    public void scrollLines(int lines) {
        // Each line counts as 9 pixels; a positive value moves the stack down to reveal earlier
        // entries. No clamp here.
        scrollPixels += lines * 9;
    }

    public void resetScroll() {
        scrollPixels = 0;
    }

    public @Nullable Style styleAt(double screenX, double screenY) {
        ChatEntryHit hit = entryAt(screenX, screenY);
        return hit == null ? null : hit.style();
    }

    public boolean click(double screenX, double screenY) {
        ChatEntryHit hit = entryAt(screenX, screenY);
        if (hit == null || hit.target() == null) {return false;}
        return hit.target().click(this);
    }

    public boolean clickCurrentMouse() {
        Minecraft minecraft = Minecraft.getInstance();
        // Converts raw window coordinates to GUI-scaled ones, e.g. xpos 960 with screen width 1920
        // and GUI width 480 gives 240.
        double screenX = minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
        double screenY = minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
        return click(screenX, screenY);
    }

    public @Nullable ChatEntryHit entryAt(double screenX, double screenY) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.chatVisibility().get() == ChatVisiblity.HIDDEN) {return null;}
        // Hit-testing only works while the chat screen is open and the GUI is shown.
        if (!(minecraft.screen instanceof ChatScreen) || minecraft.options.hideGui) {return null;}

        // Remove Raised's chat offset before mapping into chat coordinates
        screenX -= RaisedCompat.chatX();
        screenY -= RaisedCompat.chatY();

        double scale = chat.getScale();
        int chatWidth = Mth.ceil((float) chat.getWidth() / (float) scale);
        int chatHeight = chat.getHeight();
        int guiHeight = minecraft.getWindow().getGuiScaledHeight();
        int bottom = Mth.floor((float) (guiHeight - 40) / (float) scale);
        int top = bottom - chatHeight;
        VanillaChatMetrics metrics = new VanillaChatMetrics(minecraft);

        // Inverse of render's pose: divide out the scale, then remove the horizontal translation.
        double localX = screenX / scale - metrics.chatTranslateX;
        double localY = screenY / scale;
        if (!contains(localX, localY, metrics.visualLeft(), top, metrics.visualRight(chatWidth), bottom)) {return null;}

        List<ChatEntry> entries = ClientUnifiedChatStore.orderedEntries();
        if (entries.isEmpty()) {return null;}

        // Hit-testing always uses a focused context, matching render's layout while the chat
        // screen is open.
        ChatRenderContext context = new ChatRenderContext(
                minecraft,
                minecraft.font,
                minecraft.gui.getGuiTicks(),
                true,
                metrics
        );

        int totalHeight = totalHeight(entries, minecraft.font, chatWidth);
        int maxScroll = Math.max(0, totalHeight - chatHeight);
        // Like render, this clamps and stores scrollPixels, so a hit test can change the scroll
        // state.
        scrollPixels = Mth.clamp(scrollPixels, 0, maxScroll);

        int bottomY = bottom + scrollPixels;
        for (int i = entries.size() - 1; i >= 0; i--) {
            ChatEntry entry = entries.get(i);
            int entryHeight = entry.measure(minecraft.font, chatWidth);
            int entryTop = bottomY - entryHeight;
            int entryBottom = bottomY;
            // Half-open ranges mean a point on the boundary between two entries belongs to the
            // lower one, which is tested first.
            if (localY >= entryTop && localY < entryBottom) {
                double entryLocalY = localY - entryTop;
                ChatClickTarget target = entry.clickTargetAt(context, localX, entryLocalY, chatWidth);
                Style style = entry.styleAt(context, localX, entryLocalY, chatWidth);
                return new ChatEntryHit(entry, i, localX, entryLocalY, entryTop, entryBottom, style, target);
            }

            bottomY = entryTop;
            // Past the top edge the point cannot match any remaining entry.
            if (bottomY < top) {return null;}
        }

        return null;
    }

    private static boolean contains(double x, double y, int left, int top, int right, int bottom) {
        return x >= left && x < right && y >= top && y < bottom;
    }

    private static int totalHeight(List<ChatEntry> entries, Font font, int width) {
        int height = 0;
        for (ChatEntry entry : entries) {height += entry.measure(font, width);}
        return height;
    }

    private static int alphaFor(ChatEntry entry, int currentTick, boolean focused, Minecraft minecraft) {
        // An unfocused entry stays at full strength for 180 ticks, then fades over the last 20;
        // e.g. age 190 gives (0.05 * 10) squared = 0.25, which with opacity setting 1.0 yields
        // alpha 63.
        if (focused) {return 255;}
        int age = currentTick - entry.tick();
        if (age >= 200) {return 0;}
        double fade = 1.0 - age / 200.0;
        fade = Mth.clamp(fade * 10.0, 0.0, 1.0);
        fade *= fade;
        // Maps the opacity setting from 0..1 onto 0.1..1.0 so chat never fades out completely
        // through this setting.
        double opacity = minecraft.options.chatOpacity().get() * 0.9 + 0.1;
        return (int) (255.0 * fade * opacity);
    }

    /**
     * Does nothing if no renderer can be resolved.
     */
    public static void scrollToMessage(UUID messageId) {
        PixelChatRenderer renderer = resolveActiveRenderer();
        if (renderer != null) {renderer.scrollToMessageInternal(messageId);}
    }

    public void scrollToMessageHere(UUID messageId) {
        scrollToMessageInternal(messageId);
    }

    /**
     * Example: age 2 gives 0.4, ages 5 to 14 give 1.0, age 17 gives 1 - 2/5 = 0.6. The start tick
     * comes from GUI ticks and is compared with the currentTick passed to render.
     */
    private float highlightStrength(UUID messageId, int currentTick) {
        Integer startTick = highlightedMessages.get(messageId);
        if (startTick == null) {return 0.0F;}

        int age = currentTick - startTick;
        // A start tick later than currentTick yields 0 but keeps the record.
        if (age < 0) {return 0.0F;}
        if (age >= HIGHLIGHT_TOTAL_TICKS) {
            highlightedMessages.remove(messageId);
            return 0.0F;
        }

        if (age < HIGHLIGHT_FADE_IN_TICKS) {
            return age / (float) HIGHLIGHT_FADE_IN_TICKS;
        }

        if (age < HIGHLIGHT_FADE_IN_TICKS + HIGHLIGHT_HOLD_TICKS) {
            return 1.0F;
        }

        int fadeOutAge = age - HIGHLIGHT_FADE_IN_TICKS - HIGHLIGHT_HOLD_TICKS;
        return 1.0F - (fadeOutAge / (float) HIGHLIGHT_FADE_OUT_TICKS);
    }

    /**
     * Uses the same layout as render with every entry counted, and searches the whole list rather
     * than stopping at the top edge. An unknown id changes nothing and starts no highlight.
     */
    private void scrollToMessageInternal(UUID messageId) {
        Minecraft minecraft = Minecraft.getInstance();
        List<ChatEntry> entries = ClientUnifiedChatStore.orderedEntries();
        if (entries.isEmpty()) {return;}

        double scale = chat.getScale();
        int chatWidth = Mth.ceil((float) chat.getWidth() / (float) scale);
        int chatHeight = chat.getHeight();
        int guiHeight = minecraft.getWindow().getGuiScaledHeight();
        int bottom = Mth.floor((float) (guiHeight - 40) / (float) scale);
        int top = bottom - chatHeight;

        int totalHeight = totalHeight(entries, minecraft.font, chatWidth);
        int maxScroll = Math.max(0, totalHeight - chatHeight);
        scrollPixels = Mth.clamp(scrollPixels, 0, maxScroll);
        int bottomY = bottom + scrollPixels;

        for (int i = entries.size() - 1; i >= 0; i--) {
            ChatEntry entry = entries.get(i);
            int entryHeight = entry.measure(minecraft.font, chatWidth);
            int entryTop = bottomY - entryHeight;
            int entryBottom = bottomY;

            if (isPlayerMessage(entry, messageId)) {
                // An entry overhanging the top edge by 12 pixels raises scrollPixels by 12 so its
                // top aligns with top; one below the bottom edge lowers it by its overhang.
                if (entryTop < top) {scrollPixels += (top - entryTop);}
                else if (entryBottom > bottom) {scrollPixels -= (entryBottom - bottom);}
                scrollPixels = Mth.clamp(scrollPixels, 0, maxScroll);
                highlightMessageHere(messageId);
                return;
            }

            bottomY = entryTop;
        }
    }

    private void highlightMessageHere(UUID messageId) {
        highlightedMessages.put(messageId, Minecraft.getInstance().gui.getGuiTicks());
    }

    public static void highlightMessage(UUID messageId) {
        PixelChatRenderer renderer = resolveActiveRenderer();
        if (renderer != null) {renderer.highlightMessageHere(messageId);}
    }

    /**
     * Prefers the renderer exposed by the GUI's current chat component and caches it, falling back
     * to the last cached one.
     */
    private static @Nullable PixelChatRenderer resolveActiveRenderer() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui != null) {
            ChatComponent currentChat = minecraft.gui.getChat();
            if (currentChat instanceof ChatComponentRendererAccess access) {
                PixelChatRenderer renderer = access.chatreworked$getRenderer();
                if (renderer != null) {
                    activeRenderer = renderer;
                    return renderer;
                }
            }
        }
        return activeRenderer;
    }

    private static boolean isPlayerMessage(ChatEntry entry, UUID messageId) {
        // Non-player entries never match, so only player messages can be scrolled to.
        return entry instanceof PlayerChatEntry playerEntry && playerEntry.message().id().equals(messageId);
    }

    /**
     * localX is in chat space after scaling and translation, localY is relative to the entry's
     * top, and entryIndex indexes the list from orderedEntries at the time of the hit.
     */
    public record ChatEntryHit(
            ChatEntry entry,
            int entryIndex,
            double localX,
            double localY,
            int entryTop,
            int entryBottom,
            @Nullable Style style,
            @Nullable ChatClickTarget target
    ) {
        /**
         * Accessors restate the nullability that click and styleAt check before use.
         */
        public @Nullable Style style() {return style;}

        public @Nullable ChatClickTarget target() {return target;}
    }
}
