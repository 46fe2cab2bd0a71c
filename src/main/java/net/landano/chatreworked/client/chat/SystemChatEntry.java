/*
 * Draws a non-player chat line. The component is wrapped to the given width, and each wrapped row
 * gets a translucent background, a colored bar left of x when a tag is present, and then the text.
 * Wrapped lines are cached and recomputed only when the width changes. measure, render and styleAt
 * each refresh that cache first, so they agree on the line count. Hit tests map a local y to a row
 * index and a local x to the style at that width; system lines never offer a click target.
 */
package net.landano.chatreworked.client.chat;

import java.util.List;

import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public final class SystemChatEntry implements ChatEntry {
    private final int tick;
    private final Component component;
    @Nullable
    private final GuiMessageTag tag;
    /**
     * Starting at -1 means the first call with any non-negative width performs the wrap.
     */
    private int cachedWidth = -1;
    private List<FormattedCharSequence> cachedLines = List.of();

    public SystemChatEntry(int tick, Component component, @Nullable GuiMessageTag tag) {
        this.tick = tick;
        this.component = component;
        this.tag = tag;
    }

    @Override
    public int tick() {
        return tick;
    }

    @Override
    public int measure(Font font, int wrappingWidth) {
        updateCache(font, wrappingWidth);
        Minecraft minecraft = Minecraft.getInstance();
        VanillaChatMetrics metrics = new VanillaChatMetrics(minecraft);
        // The height is rows times the line height, so three wrapped rows give three line heights.
        return cachedLines.size() * metrics.lineHeight;
    }

    public Component component() {
        return component;
    }

    public String copyText() {
        return component.getString();
    }

    @Override
    public void render(ChatRenderContext context, GuiGraphics graphics, int x, int y, int width, int alpha, @Nullable ChatEntryHover hover, float highlightStrength) {
        updateCache(context.font(), width);
        VanillaChatMetrics metrics = context.metrics();
        boolean hovered = hover != null;
        // The alpha goes into the top byte over white; for example, alpha 128 gives 0x80FFFFFF.
        int textColor = 0xFFFFFF | (alpha << 24);
        double backgroundOpacity = context.minecraft().options.textBackgroundOpacity().get();
        // Background alpha scales with the user's text background opacity: alpha 200 at opacity
        // 0.5 gives 100, and hovering adds 60, capped at 255.
        int backgroundAlpha = (int) (alpha * backgroundOpacity);
        if (hovered) {
            backgroundAlpha = Math.min(255, backgroundAlpha + 60);
        }
        int backgroundColor = backgroundAlpha << 24;

        for (int i = 0; i < cachedLines.size(); i++) {
            // Rows go downward from y, so line 0 is drawn first at the top of this entry's area.
            int rowTop = y + i * metrics.lineHeight;
            int rowBottom = rowTop + metrics.lineHeight;
            // The text is placed relative to the row's bottom edge plus the metric offset.
            int textY = rowBottom + metrics.textYOffset;
            graphics.fill(x + metrics.backgroundLeft,
                    rowTop,
                    x + width + metrics.backgroundRightExtra,
                    rowBottom,
                    backgroundColor);

            if (tag != null) {
                int indicatorColor = tag.indicatorColor() | (alpha << 24);
                // The indicator is a 2-pixel strip from x-4 to x-2, drawn on every row so it spans
                // the whole entry.
                graphics.fill(x - 4, rowTop, x - 2, rowBottom, indicatorColor);
            }

            graphics.drawString(context.font(), cachedLines.get(i), x, textY, textColor);
        }
    }

    @Override
    @Nullable
    public Style styleAt(ChatRenderContext context, double localX, double localY, int width) {
        updateCache(context.font(), width);
        // For example, with a line height of 9, localY 20 floors to row 2; a row outside the
        // cached lines gives null.
        int line = Mth.floor(localY / context.metrics().lineHeight);
        if (line < 0 || line >= cachedLines.size()) {
            return null;
        }
        return context.font().getSplitter().componentStyleAtWidth(cachedLines.get(line), Mth.floor(localX));
    }

    @Override
    @Nullable
    public ChatClickTarget clickTargetAt(ChatRenderContext context, double localX, double localY, int width) {
        return null;
    }

    private void updateCache(Font font, int width) {
        // Only the width is compared, so a different font at the same width reuses the old lines.
        if (cachedWidth == width) {
            return;
        }
        cachedWidth = width;
        cachedLines = font.split(component, width);
    }
}
