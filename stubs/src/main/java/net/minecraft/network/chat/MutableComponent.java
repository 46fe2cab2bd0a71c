// Stand-in for Minecraft: the one Component implementation, literal or translatable.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the literal text or translation key itself instead of Minecraft's separate contents
 * objects, and defines no equals or hashCode, so components compare by identity where Minecraft
 * compares contents, siblings and style; toString gives the plain string, not Minecraft's
 * structural form.
 */
public class MutableComponent implements Component {
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    /** The literal text, or the translation key when {@link #args} is not null. */
    private final String text;
    @Nullable
    private final Object[] args;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(String text, @Nullable Object[] args) {
        this(text, args, new ArrayList<>(), Style.EMPTY);
    }

    private MutableComponent(String text, @Nullable Object[] args, List<Component> siblings, Style style) {
        this.text = text;
        this.args = args;
        this.siblings = siblings;
        this.style = style;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        return new MutableComponent(text, args, new ArrayList<>(siblings), style);
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text, args);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return setStyle(modifier.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style parentStyle) {
        Style resolved = style.applyTo(parentStyle);
        for (Object part : args == null ? List.of(text) : decompose()) {
            Optional<T> result = part instanceof Component argument
                    ? argument.visit(acceptor, resolved)
                    : acceptor.accept(resolved, (String) part);
            if (result.isPresent()) {
                return result;
            }
        }
        for (Component sibling : siblings) {
            Optional<T> result = sibling.visit(acceptor, resolved);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /**
     * The translation split into text and arguments. As in vanilla, only `%s`, `%n$s` and `%%`
     * are understood; any other format or a missing argument shows the translation unformatted.
     */
    private List<Object> decompose() {
        // Looked up and split again on every visit, while Minecraft's translatable contents keep
        // the split parts until the language changes.
        String format = Language.getInstance().getOrDefault(text);
        List<Object> parts = new ArrayList<>();
        Matcher matcher = FORMAT_PATTERN.matcher(format);
        int position = 0;
        int nextArgument = 0;
        while (matcher.find(position)) {
            if (matcher.start() > position) {
                parts.add(format.substring(position, matcher.start()));
            }
            String type = matcher.group(2);
            if ("%".equals(type) && matcher.end() - matcher.start() == 2) {
                parts.add("%");
            } else if (!"s".equals(type)) {
                return List.of(format);
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : nextArgument++;
                if (index < 0 || index >= args.length) {
                    return List.of(format);
                }
                parts.add(args[index] instanceof Component component ? component : String.valueOf(args[index]));
            }
            position = matcher.end();
            if (position >= format.length()) {
                break;
            }
        }
        if (position < format.length()) {
            parts.add(format.substring(position));
        }
        return parts;
    }

    @Override
    public String toString() {
        return getString();
    }
}
