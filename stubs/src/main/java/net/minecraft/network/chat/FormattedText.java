// Stand-in for Minecraft: text made of styled pieces that can be walked in order.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** Hands each piece with its resolved style (inherited from the given one) to the consumer, until it returns a value. */
    <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style);

    default String getString() {
        StringBuilder builder = new StringBuilder();
        visit((style, text) -> {
            builder.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return builder.toString();
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
