// Stand-in for Minecraft: the HUD chat, with vanilla's method names and a plain vanilla-like layout.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.ChatVisiblity;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatComponent {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChatComponent.class);
    private static final int MAX_CHAT_HISTORY = 100;

    private final Minecraft minecraft;
    private final List<String> recentChat = new ArrayList<>();
    /** Newest first, as vanilla keeps them. */
    private final List<Message> allMessages = new ArrayList<>();
    private int chatScrollbarPos;

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Vanilla's chat: wrapped lines from the bottom up, fading out after 200 ticks unless focused. */
    public void render(GuiGraphics graphics, int tickCount, int mouseX, int mouseY, boolean focused) {
        // No scrollbar, message tag indicator or hidden-message line is drawn in this stub, unlike
        // vanilla's chat.
        if (minecraft.options.chatVisibility().get() == ChatVisiblity.HIDDEN) {
            return;
        }
        float scale = (float) getScale();
        int bottom = Mth.floor((graphics.guiHeight() - 40) / scale);
        int lineHeight = getLineHeight();
        List<Line> lines = lines();
        graphics.pose().pushPose();
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.pose().translate(4.0F, 0.0F, 0.0F);
        for (int i = 0; i + chatScrollbarPos < lines.size() && i < getLinesPerPage(); i++) {
            Line line = lines.get(i + chatScrollbarPos);
            int age = tickCount - line.addedTime();
            double fade = focused ? 1.0 : Mth.clamp((1.0 - age / 200.0) * 10.0, 0.0, 1.0);
            int alpha = (int) (255.0 * fade * fade * minecraft.options.chatOpacity().get());
            if (alpha > 3) {
                int y = bottom - i * lineHeight;
                graphics.fill(-4, y - lineHeight, Mth.ceil(getWidth() / scale) + 8, y,
                        (int) (alpha * minecraft.options.textBackgroundOpacity().get()) << 24);
                graphics.drawString(minecraft.font, line.content(), 0, y - lineHeight + (lineHeight - 8) / 2 + 1, 0xFFFFFF | alpha << 24);
            }
        }
        graphics.pose().popPose();
    }

    public void addMessage(Component message) {
        addMessage(message, null, GuiMessageTag.system());
    }

    /**
     * The signature and the tag are ignored in this stub; vanilla stores both with the message,
     * using the signature to delete signed messages and the tag to draw its indicator.
     */
    public void addMessage(Component message, @Nullable MessageSignature signature, @Nullable GuiMessageTag tag) {
        LOGGER.info("[CHAT] {}", message.getString());
        // The scroll position is not moved when a message arrives, so a scrolled view shifts by
        // the new lines; vanilla scrolls one line further while focused and scrolled up, to keep
        // the view in place.
        allMessages.add(0, new Message(minecraft.gui.getGuiTicks(), message));
        if (allMessages.size() > MAX_CHAT_HISTORY) {
            allMessages.remove(allMessages.size() - 1);
        }
    }

    public void clearMessages(boolean clearSentMsgHistory) {
        allMessages.clear();
        if (clearSentMsgHistory) {
            recentChat.clear();
        }
    }

    public void resetChatScroll() {
        chatScrollbarPos = 0;
    }

    /** Lines are wrapped at each use, so only the scroll has to be reset. */
    public void rescaleChat() {
        resetChatScroll();
    }

    public void scrollChat(int posInc) {
        chatScrollbarPos = Math.max(0, Math.min(chatScrollbarPos + posInc, lines().size() - getLinesPerPage()));
    }

    /** Vanilla uses this for the "hidden messages" line of its delayed-message queue, which the stand-in has none of. */
    public boolean handleChatQueueClicked(double mouseX, double mouseY) {
        return false;
    }

    @Nullable
    public Style getClickedComponentStyleAt(double mouseX, double mouseY) {
        if (!isChatFocused() || minecraft.options.hideGui || minecraft.options.chatVisibility().get() == ChatVisiblity.HIDDEN) {
            return null;
        }
        double chatX = mouseX / getScale() - 4.0;
        double chatY = (minecraft.getWindow().getGuiScaledHeight() - mouseY - 40.0) / (getScale() * getLineHeight());
        List<Line> lines = lines();
        if (chatX < -4.0 || chatX > Mth.floor(getWidth() / getScale()) || chatY < 0.0 || chatY >= Math.min(getLinesPerPage(), lines.size())) {
            return null;
        }
        int index = Mth.floor(chatY + chatScrollbarPos);
        return index < lines.size() ? minecraft.font.getSplitter().componentStyleAtWidth(lines.get(index).content(), Mth.floor(chatX)) : null;
    }

    private boolean isChatFocused() {
        return minecraft.screen instanceof ChatScreen;
    }

    public double getScale() {
        return minecraft.options.chatScale().get();
    }

    public int getWidth() {
        return Mth.floor(minecraft.options.chatWidth().get() * 280.0 + 40.0);
    }

    public int getHeight() {
        return Mth.floor((isChatFocused() ? minecraft.options.chatHeightFocused().get() : minecraft.options.chatHeightUnfocused().get()) * 160.0 + 20.0);
    }

    public int getLinesPerPage() {
        return getHeight() / getLineHeight();
    }

    private int getLineHeight() {
        return (int) (9.0 * (minecraft.options.chatLineSpacing().get() + 1.0));
    }

    /** What was typed, oldest first, without repeats in a row; capped at 100. */
    public void addRecentChat(String message) {
        if (recentChat.isEmpty() || !recentChat.get(recentChat.size() - 1).equals(message)) {
            if (recentChat.size() >= MAX_CHAT_HISTORY) {
                recentChat.remove(0);
            }
            recentChat.add(message);
        }
    }

    /** Every message wrapped to the current width, newest line first. */
    private List<Line> lines() {
        int width = Mth.floor(getWidth() / getScale());
        List<Line> lines = new ArrayList<>();
        for (Message message : allMessages) {
            List<FormattedCharSequence> wrapped = minecraft.font.split(message.content(), width);
            for (int i = wrapped.size() - 1; i >= 0; i--) {
                lines.add(new Line(message.addedTime(), wrapped.get(i)));
            }
        }
        return lines;
    }

    private record Message(int addedTime, Component content) {
    }

    private record Line(int addedTime, FormattedCharSequence content) {
    }
}
