/*
 * A base widget for chat composer items that draws a small square cancel button at its right edge
 * and calls onCancel when that button is clicked. Drawing and click handling both get the square
 * from getCancelButtonBounds, so the visible button and its hit area stay the same. A key press
 * sent to the widget puts focus back on the chat input when the current screen supports that, and
 * the press is never consumed.
 */
package net.landano.chatreworked.client.screen;

import java.awt.Rectangle;

import net.landano.chatreworked.client.access.ChatScreenFocusingAccess;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class AbstractChatComposerCancelableWidget extends AbstractWidget {
    public AbstractChatComposerCancelableWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /**
     * The button is a square with a side of the widget height minus 2, inset one pixel from the
     * top and right edges. Example: x=10, y=20, width=100, height=12 gives size 10,
     * x=10+100-10-1=99 and y=21.
     */
    protected Rectangle getCancelButtonBounds() {
        int size = getHeight() - 2;
        int x = getX() + getWidth() - size - 1;
        int y = getY() + 1;
        return new Rectangle(x, y, size, size);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderCancelButton(guiGraphics, mouseX, mouseY);
    }

    /**
     * Does nothing by default; subclasses override it to act when the button is clicked.
     */
    public void onCancel() {
    }

    private void renderCancelButton(GuiGraphics graphics, int mouseX, int mouseY) {
        Rectangle bounds = getCancelButtonBounds();
        // The mouse y is shifted down one pixel, the same offset mouseClicked uses, so the hover
        // highlight matches the clickable area.
        boolean hovered = bounds.contains(mouseX, mouseY + 1);
        int bgColor = hovered ? 0xFF555555 : 0xFF000000;
        // Together the three fills draw a box with clipped corners: the top and bottom rows are
        // inset one pixel on each side and the middle rows span the full width.
        graphics.fill(bounds.x + 1, bounds.y, bounds.x + bounds.width - 1, bounds.y + 1, bgColor);
        graphics.fill(bounds.x, bounds.y + 1, bounds.x + bounds.width, bounds.y + bounds.height - 1, bgColor);
        graphics.fill(bounds.x + 1, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1, bounds.y + bounds.height, bgColor);
        graphics.drawCenteredString(Minecraft.getInstance().font, Component.literal("×"), bounds.x + bounds.width / 2 + 1, bounds.y + 1, 0xFFFF5555);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (Minecraft.getInstance().screen instanceof ChatScreenFocusingAccess focusingAccess) {
            focusingAccess.chatreworked$focusChatInput();
        }

        // Returning false leaves the key unhandled, so other listeners can still process it after
        // focus moves.
        return false;
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        Rectangle cancelButtonBounds = this.getCancelButtonBounds();

        // A click outside the button returns false and is not consumed.
        if (cancelButtonBounds.contains(x, y + 1)) {
            this.onCancel();
            return true;
        }

        return false;
    }
}
