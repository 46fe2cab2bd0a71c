// Stand-in for Minecraft: a one-line text field with a cursor.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private Consumer<String> responder = value -> {};

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Cut to the maximum length; the cursor goes to the end. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        responder.accept(value);
    }

    /** Told the new value after every change. */
    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Inserted at the cursor, as much as the maximum length leaves room for; § and control characters are dropped. */
    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        text.chars().filter(c -> c != '\u00A7' && c >= ' ' && c != 127).forEach(c -> allowed.append((char) c));
        String inserted = allowed.substring(0, Math.min(allowed.length(), maxLength - value.length()));
        value = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
        cursorPos += inserted.length();
        responder.accept(value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !isFocused() || codePoint == '\u00A7' || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        insertText(Character.toString(codePoint));
        return true;
    }

    /** Backspace, Delete, Left, Right, Home and End, as the GLFW key codes name them. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) {
            return false;
        }
        // Only the keys below are handled; unlike vanilla, there is no selection, no Ctrl+A, C, V
        // or X and no Ctrl word movement, so those keys return false.
        switch (keyCode) {
            case 259 -> {
                if (cursorPos > 0) {
                    value = value.substring(0, cursorPos - 1) + value.substring(cursorPos);
                    cursorPos--;
                    responder.accept(value);
                }
            }
            case 261 -> {
                if (cursorPos < value.length()) {
                    value = value.substring(0, cursorPos) + value.substring(cursorPos + 1);
                    responder.accept(value);
                }
            }
            case 263 -> cursorPos = Math.max(0, cursorPos - 1);
            case 262 -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case 268 -> cursorPos = 0;
            case 269 -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the plain text is drawn at the widget's corner: no border, cursor, selection
        // highlight or horizontal scrolling, unlike vanilla.
        graphics.drawString(font, value, getX(), getY(), 0xFFE0E0E0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.literal(value));
    }
}
