package net.landano.chatreworked.client.chat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

/**
 * One row group in the chat list, either a system line or a player message; drawing and hit tests
 * are measured downward from the entry's top edge.
 */
public interface ChatEntry {
    int tick();

    /**
     * Returns the pixel height this entry takes when wrapped to the given width.
     */
    int measure(Font font, int wrappingWidth);

    void render(ChatRenderContext context, GuiGraphics graphics, int x, int y, int width, int alpha,
            @Nullable ChatEntryHover hover, float highlightStrength);

    @Nullable
    Style styleAt(ChatRenderContext context, double localX, double localY, int width);

    @Nullable
    ChatClickTarget clickTargetAt(ChatRenderContext context, double localX, double localY, int width);
}
