// Stand-in for Minecraft: a laid-out line, walked as styled code points.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    /** Feeds every code point to the sink; false when the sink stopped early. */
    boolean accept(FormattedCharSink sink);

    /** Stand-in helper: the given code points, each with its style, in order. */
    static FormattedCharSequence of(int[] codePoints, Style[] styles) {
        return sink -> {
            for (int i = 0; i < codePoints.length; i++) {
                if (!sink.accept(i, styles[i], codePoints[i])) {
                    return false;
                }
            }
            return true;
        };
    }
}
