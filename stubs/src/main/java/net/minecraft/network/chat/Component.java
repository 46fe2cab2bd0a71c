// Stand-in for Minecraft: a chat text tree (literal or translated text, a style, and siblings).
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    /** Resolved against the loaded language each time the text is read; `%s` and `%1$s` take the args. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();

    List<Component> getSiblings();

    /** This node's own text and siblings, the siblings shared rather than copied, as in vanilla. */
    MutableComponent copy();

    /** This node's own text only: no style, no siblings. */
    MutableComponent plainCopy();

    default FormattedCharSequence visualOrderText() {
        return Language.getInstance().getVisualOrder(this);
    }
}
