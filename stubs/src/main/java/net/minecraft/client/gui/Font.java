// Stand-in for Minecraft: a font with 9 px lines and every glyph 6 px wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /**
     * Every glyph has this one width, unlike vanilla, where widths vary from glyph to glyph.
     */
    private static final int GLYPH_WIDTH = 6;

    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter(GLYPH_WIDTH);

    /**
     * Every code point counts, § codes included, and bold adds nothing, whereas vanilla skips
     * formatting codes and widens bold glyphs.
     */
    public int width(String text) {
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int width(FormattedText text) {
        return width(Language.getInstance().getVisualOrder(text));
    }

    public int width(FormattedCharSequence text) {
        int[] count = {0};
        text.accept((position, style, codePoint) -> {
            count[0]++;
            return true;
        });
        return count[0] * GLYPH_WIDTH;
    }

    /**
     * Word wrap as vanilla's splitter does it: break at the last space that fits (the space is
     * dropped), else mid-word; '\n' always breaks; every line keeps at least one glyph. Empty text
     * gives no lines.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<Integer> codePoints = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        Language.getInstance().getVisualOrder(text).accept((position, style, codePoint) -> {
            codePoints.add(codePoint);
            styles.add(style);
            return true;
        });
        int[] points = codePoints.stream().mapToInt(Integer::intValue).toArray();
        Style[] pointStyles = styles.toArray(new Style[0]);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        boolean endedWithNewline = false;
        while (start < points.length) {
            int end = points.length;
            int skip = 0;
            int lastSpace = -1;
            int width = 0;
            endedWithNewline = false;
            for (int i = start; i < points.length; i++) {
                if (points[i] == '\n') {
                    end = i;
                    skip = 1;
                    endedWithNewline = true;
                    break;
                }
                if (points[i] == ' ') {
                    lastSpace = i;
                }
                width += GLYPH_WIDTH;
                if (i > start && width > maxWidth) {
                    end = lastSpace != -1 ? lastSpace : i;
                    skip = lastSpace != -1 ? 1 : 0;
                    break;
                }
            }
            lines.add(FormattedCharSequence.of(Arrays.copyOfRange(points, start, end), Arrays.copyOfRange(pointStyles, start, end)));
            start = end + skip;
        }
        if (endedWithNewline) {
            lines.add(FormattedCharSequence.EMPTY);
        }
        return lines;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return plainSubstrByWidth(text, maxWidth, false);
    }

    /** The longest head (or tail) of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth, boolean fromEnd) {
        int[] points = text.codePoints().toArray();
        int fit = Math.min(points.length, Math.max(0, maxWidth) / GLYPH_WIDTH);
        return fromEnd
                ? new String(points, points.length - fit, fit)
                : new String(points, 0, fit);
    }

    public StringSplitter getSplitter() {
        return splitter;
    }
}
