package net.landano.chatreworked.client.screen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A message dialog over the chat: a centred title, centred lines and a Done button. Done and
 * Escape both return to the screen that opened it; as a ChatFocusedScreen it keeps the chat drawn
 * as focused underneath.
 */
abstract class AbstractChatDialogScreen extends Screen implements ChatFocusedScreen {
    private final Screen parent;
    private final List<Component> lines;

    protected AbstractChatDialogScreen(Component title, Screen parent, List<Component> lines) {
        super(title);
        this.parent = parent;
        this.lines = lines;
    }

    @Override
    protected void init() {
        // Centred, 200 px wide, 30 px above the bottom edge.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
                .bounds(this.width / 2 - 100, this.height - 30, 200, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background and widgets first, then the text on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);
        int y = 40;
        for (Component line : this.lines) {
            graphics.drawCenteredString(this.font, line, this.width / 2, y, 0xFFCCCCCC);
            // Each line moves down by the font height plus 2 px, e.g. 9 + 2 = 11 px.
            y += this.font.lineHeight + 2;
        }
    }

    @Override
    public void onClose() {
        // The parent may be null, and setting a null screen closes all screens.
        this.minecraft.setScreen(this.parent);
    }
}
