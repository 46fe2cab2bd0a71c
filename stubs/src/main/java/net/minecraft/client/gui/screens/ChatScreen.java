// Stand-in for Minecraft: the chat screen, with its input field and vanilla's chat click and scroll handling.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;

public class ChatScreen extends Screen {
    protected EditBox input;
    private String initial;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(minecraft.font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setValue(initial);
        input.setResponder(this::onEdited);
        addWidget(input);
        setFocused(input);
    }

    @Override
    public void removed() {
        minecraft.gui.getChat().resetChatScroll();
    }

    /** Vanilla updates its command suggestions here. */
    private void onEdited(String value) {
    }

    /** Enter sends the input and closes the chat; Escape (in Screen) closes it. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        // Up, Down, Page Up and Page Down do nothing in this stub; vanilla steps through the
        // sent-message history with the arrows and pages the chat with the others.
        if (keyCode == 257 || keyCode == 335) {
            handleChatInput(input.getValue(), true);
            minecraft.setScreen(null);
            return true;
        }
        return false;
    }

    /** One wheel notch scrolls seven lines, as vanilla does without Shift. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        minecraft.gui.getChat().scrollChat((int) (Mth.clamp(scrollY, -1.0, 1.0) * 7.0));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            ChatComponent chat = minecraft.gui.getChat();
            if (chat.handleChatQueueClicked(mouseX, mouseY)) {
                return true;
            }
            Style style = chat.getClickedComponentStyleAt(mouseX, mouseY);
            if (style != null && handleComponentClicked(style)) {
                initial = input.getValue();
                return true;
            }
        }
        return input.mouseClicked(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void insertText(String text, boolean overwrite) {
        if (overwrite) {
            input.setValue(text);
        } else {
            input.insertText(text);
        }
    }

    /** The input bar, the widgets, then the tooltip of the chat text under the mouse. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The bar colour is fixed here; vanilla takes it from the background-opacity option
        // through options.getBackgroundColor.
        graphics.fill(2, height - 14, width - 2, height - 2, Integer.MIN_VALUE);
        input.render(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.renderComponentHoverEffect(font, minecraft.gui.getChat().getClickedComponentStyleAt(mouseX, mouseY), mouseX, mouseY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Trimmed and with runs of spaces collapsed; a leading '/' makes it a command. */
    public void handleChatInput(String message, boolean addToRecentChat) {
        message = normalizeChatMessage(message);
        if (message.isEmpty()) {
            return;
        }
        if (addToRecentChat) {
            minecraft.gui.getChat().addRecentChat(message);
        }
        if (message.startsWith("/")) {
            minecraft.player.connection.sendCommand(message.substring(1));
        } else {
            minecraft.player.connection.sendChat(message);
        }
    }

    public String normalizeChatMessage(String message) {
        String normalized = message.trim().replaceAll("\\s+", " ");
        return normalized.length() > 256 ? normalized.substring(0, 256) : normalized;
    }
}
