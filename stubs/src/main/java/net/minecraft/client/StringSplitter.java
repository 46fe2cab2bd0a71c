// Stand-in for Minecraft: width measuring and hit testing on laid-out text.
package net.minecraft.client;

import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

public class StringSplitter {
    private final int glyphWidth;

    public StringSplitter(int glyphWidth) {
        this.glyphWidth = glyphWidth;
    }

    /** The style of the glyph covering pixel `width` from the line's start, or null past its end. */
    @Nullable
    public Style componentStyleAtWidth(FormattedCharSequence text, int width) {
        Style[] found = new Style[1];
        int[] left = {width};
        text.accept((position, style, codePoint) -> {
            left[0] -= glyphWidth;
            if (left[0] >= 0) {
                return true;
            }
            found[0] = style;
            return false;
        });
        return found[0];
    }
}
