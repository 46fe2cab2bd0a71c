package net.landano.chatreworked.client.chat;

import net.minecraft.client.Minecraft;

/**
 * Layout figures of vanilla's ChatComponent, so the custom rows, backgrounds and hit tests sit
 * exactly where vanilla would draw them. Values are in scaled chat coordinates, before the chat's
 * 4 px translation.
 */
public final class VanillaChatMetrics {
    /**
     * Row height; 9 px at spacing 0, growing with the line spacing option as vanilla's
     * getLineHeight does.
     */
    public final int lineHeight;
    /**
     * Offset from a row's bottom edge to its text's top; -8 at spacing 0.
     */
    public final int textYOffset;
    /**
     * Backgrounds start 4 px left of the text and end 8 px past the chat width.
     */
    public final int backgroundLeft = -4;
    /**
     * visualRight adds this to the chat width; the background extends past it.
     */
    public final int backgroundRightExtra = 8;
    /**
     * Vanilla translates the whole chat 4 px right of the screen edge.
     */
    public final int chatTranslateX = 4;

    /**
     * The spacing is read once here, so a new instance is needed after the option changes.
     */
    public VanillaChatMetrics(Minecraft minecraft) {
        double spacing = minecraft.options.chatLineSpacing().get();
        // Example: spacing 0.5 gives (int) (9 × 1.5) = 13 px; the cast truncates.
        this.lineHeight = (int) (9.0 * (spacing + 1.0));
        // Example: spacing 0.5 gives round(-12 + 2) = -10.
        this.textYOffset = (int) Math.round(-8.0 * (spacing + 1.0) + 4.0 * spacing);
    }

    public int visualLeft() {
        return backgroundLeft;
    }

    public int visualRight(int width) {
        return width + backgroundRightExtra;
    }

    /**
     * Right edge including the chat's translation, for clipping in untranslated coordinates.
     */
    public int screenVisualRight(int width) {
        return chatTranslateX + visualRight(width);
    }
}
