package net.landano.chatreworked.client.chat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

/**
 * One row group in the chat list, either a system line or a player message; heights and hit tests
 * are measured upward from the entry's bottom edge.
 */
public interface ChatEntry {
    int tick();

    /**
     * Returns the pixel height this entry takes when wrapped to the given width.
     */
    int measure(Font font, int wrappingWidth);

    void render(ChatRenderContext context, GuiGraphics graphics, int x, int bottomY, int width, int alpha,
            @Nullable ChatEntryHover hover, float ageOpacity);

    @Nullable
    Style styleAt(ChatRenderContext context, double scaledX, double bottomRelativeY, int width);

    @Nullable
    ChatClickTarget clickTargetAt(ChatRenderContext context, double scaledX, double bottomRelativeY, int width);
}
