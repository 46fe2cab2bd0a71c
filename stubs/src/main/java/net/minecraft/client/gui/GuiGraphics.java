// Stand-in for Minecraft: one frame's drawing; it records the text, fills and images drawn, in order.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();
    private final List<ResourceLocation> blits = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public void flush() {
        // Nothing is buffered: every call is recorded as it is made.
    }

    /** Nested scissors intersect, as vanilla's scissor stack does; coordinates are GUI pixels, outside the pose. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[] {minX, minY, maxX, maxY}
                : new int[] {Math.max(minX, outer[0]), Math.max(minY, outer[1]), Math.min(maxX, outer[2]), Math.min(maxY, outer[3])});
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        // The colour is ignored; only the text and where it sits are recorded.
        return record(text, font.width(text), x, y, font) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        StringBuilder builder = new StringBuilder();
        text.accept((position, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return record(builder.toString(), font.width(text), x, y, font) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.visualOrderText(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.visualOrderText(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.visualOrderText(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /** A SHOW_TEXT hover draws its text as a tooltip, wrapped as vanilla wraps tooltips. */
    public void renderComponentHoverEffect(Font font, @Nullable Style style, int mouseX, int mouseY) {
        // SHOW_ITEM and SHOW_ENTITY hovers draw nothing here, unlike vanilla, which shows an item
        // or entity tooltip.
        Component text = style == null || style.getHoverEvent() == null ? null : style.getHoverEvent().getValue(HoverEvent.Action.SHOW_TEXT);
        if (text == null) {
            return;
        }
        List<FormattedCharSequence> lines = font.split(text, Math.max(guiWidth() / 2, 200));
        for (int i = 0; i < lines.size(); i++) {
            // Lines always sit 12 px right of and above the mouse, with no background and no shift
            // to stay on screen, unlike vanilla's tooltip.
            drawString(font, lines.get(i), mouseX + 12, mouseY - 12 + i * (font.lineHeight + 1), 0xFFFFFFFF);
        }
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        // Fills are recorded whole even outside the active scissor, which vanilla would clip.
        fills.add(new Fill(
                Mth.floor(pose.guiX(Math.min(minX, maxX))), Mth.floor(pose.guiY(Math.min(minY, maxY))),
                Mth.floor(pose.guiX(Math.max(minX, maxX))), Mth.floor(pose.guiY(Math.max(minY, maxY))), color));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // Only the texture is recorded; position, size and UV arguments are ignored.
        blits.add(texture);
    }

    /** Host: the text drawn so far, top to bottom as on screen; text wholly outside the scissor and empty text are left out. */
    public List<String> drawnText() {
        return texts.stream().sorted(Comparator.comparingInt(Text::y)).map(Text::text).toList();
    }

    /** Host: the same text with where it was drawn, in GUI coordinates (draw order puts the newest chat line first). */
    public List<Text> texts() {
        return List.copyOf(texts);
    }

    /** Host: every fill so far, in GUI coordinates. */
    public List<Fill> fills() {
        return List.copyOf(fills);
    }

    /** Host: the texture of every blit so far. */
    public List<ResourceLocation> blits() {
        return List.copyOf(blits);
    }

    private int record(String text, int width, int x, int y, Font font) {
        int[] scissor = scissors.peek();
        float left = pose.guiX(x);
        float top = pose.guiY(y);
        float right = pose.guiX(x + width);
        float bottom = pose.guiY(y + font.lineHeight);
        // Text that only partly overlaps the scissor is recorded whole, where vanilla clips its
        // pixels at the scissor edge.
        boolean clipped = scissor != null && (right <= scissor[0] || left >= scissor[2] || bottom <= scissor[1] || top >= scissor[3]);
        if (!text.isEmpty() && !clipped) {
            texts.add(new Text(text, Mth.floor(left), Mth.floor(top)));
        }
        return x + width;
    }

    public record Text(String text, int x, int y) {
    }

    public record Fill(int minX, int minY, int maxX, int maxY, int color) {
    }
}
