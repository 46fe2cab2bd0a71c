/*
 * A chip that shows the file name of one image attached in ClientChatComposerState, with a cancel
 * button that removes that attachment. Chips are stacked upward by their fixed image index. Each
 * frame, the path is looked up again by that index. If the attachment list has fewer entries than
 * the index, only the background and the button are drawn. Cancelling removes the attachment at
 * the index and leaves the chip flagged as removed, hidden and inactive.
 */
package net.landano.chatreworked.client.screen;

import java.nio.file.Path;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class ImageAttachmentChipOverlayWidget extends AbstractChatComposerCancelableWidget {
    private final int imageIndex;
    /**
     * Set to true by onCancel. The class itself never reads it.
     */
    public boolean removed = false;

    public ImageAttachmentChipOverlayWidget(int x, int y, int width, int height, int imageIndex) {
        // Each index raises the chip by its height plus a 2-pixel gap. Example: y=200, height=12,
        // index 2 gives 200-2*14=172.
        super(x, y - imageIndex * (height + 2), width, height, Component.translatable("gui.chatreworked.image_attachment_chip_overlay"));
        this.imageIndex = imageIndex;
    }

    private Path getImagePath() {
        // Returns null when the index is past the current attachment count.
        if (imageIndex < ClientChatComposerState.imageAttachmentCount()) {
            return ClientChatComposerState.imageAttachments().get(imageIndex);
        }

        return null;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.pose().pushPose();
        // Moves the whole chip 500 units back in depth. The matching popPose at the end restores
        // the pose for later drawing.
        guiGraphics.pose().translate(0.0F, 0.0F, -500.0F);

        guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth(),  this.getY() + this.getHeight(), 0xB0000000);

        Font font = Minecraft.getInstance().font;
        int textLeft = this.getX() + 1;
        // Text may use the space left of the cancel button, minus one-pixel margins. Example:
        // width 100, height 12 gives a button width of 10, textRight at x+89 and 88 pixels
        // available.
        int textRight = this.getX() + this.getWidth() - this.getCancelButtonBounds().width - 1;
        int availableTextWidth = textRight - textLeft;

        Path imagePath = this.getImagePath();

        if (imagePath != null) {
            // getFileName is null for a root path, so the full path string is used instead.
            // plainSubstrByWidth cuts the name to the available width.
            String trimmedName = font.plainSubstrByWidth((imagePath.getFileName() == null ? imagePath.toString() : imagePath.getFileName().toString()), availableTextWidth);
            guiGraphics.drawString(font, Component.literal(trimmedName), this.getX() + 3, this.getY() + 2, 0xFFCCCCCC);
        }

        // The parent draws the cancel button after the text, still inside the translated pose.
        super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.pose().popPose();
    }

    @Override
    public void onCancel() {
        ClientChatComposerState.removeImageAt(this.imageIndex);
        this.removed = true;
        this.visible = false;
        this.active = false;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
