// Stand-in for Minecraft: the in-game HUD (the action-bar message and the chat).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    private int tickCount;
    @Nullable
    private Component overlayMessageString;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() {
        return chat;
    }

    public int getGuiTicks() {
        return tickCount;
    }

    /** Paused (a pause screen is open) the HUD stands still. */
    public void tick(boolean paused) {
        if (!paused) {
            if (overlayMessageTime > 0) {
                overlayMessageTime--;
            }
            tickCount++;
        }
    }

    /** The action-bar message, shown above the hotbar for 60 ticks. */
    public void setOverlayMessage(Component message, boolean animateColor) {
        // animateColor is ignored; vanilla cycles the message's colour while it shows.
        overlayMessageString = message;
        overlayMessageTime = 60;
    }

    /** The action bar, then the chat with the mouse in GUI pixels and whether the chat screen is open; nothing with the HUD hidden. */
    public void render(GuiGraphics graphics) {
        if (minecraft.options.hideGui) {
            return;
        }
        Font font = minecraft.font;
        if (overlayMessageString != null && overlayMessageTime > 0) {
            graphics.drawString(font, overlayMessageString, (graphics.guiWidth() - font.width(overlayMessageString)) / 2, graphics.guiHeight() - 72, 0xFFFFFFFF);
        }
        int mouseX = Mth.floor(minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth());
        int mouseY = Mth.floor(minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight());
        chat.render(graphics, tickCount, mouseX, mouseY, minecraft.screen instanceof ChatScreen);
    }
}
