// Stand-in for Minecraft: the chat options, at vanilla's defaults.
package net.minecraft.client;

import net.minecraft.world.entity.player.ChatVisiblity;

/**
 * Values start at these defaults and are never read from or saved to a file, unlike vanilla's
 * Options, which uses options.txt.
 */
public class Options {
    public boolean hideGui;

    private final OptionInstance<ChatVisiblity> chatVisibility = new OptionInstance<>(ChatVisiblity.FULL, value -> {});
    private final OptionInstance<Double> textBackgroundOpacity = new OptionInstance<>(0.5, value -> {});
    private final OptionInstance<Double> chatOpacity = new OptionInstance<>(1.0, value -> {});
    // The layout options rewrap the chat when changed, as vanilla's do.
    private final OptionInstance<Double> chatScale = new OptionInstance<>(1.0, Options::rescaleChat);
    private final OptionInstance<Double> chatWidth = new OptionInstance<>(1.0, Options::rescaleChat);
    private final OptionInstance<Double> chatHeightFocused = new OptionInstance<>(1.0, Options::rescaleChat);
    private final OptionInstance<Double> chatHeightUnfocused = new OptionInstance<>(70.0 / 160.0, Options::rescaleChat);
    private final OptionInstance<Double> chatLineSpacing = new OptionInstance<>(0.0, Options::rescaleChat);

    private static void rescaleChat(Double value) {
        Minecraft.getInstance().gui.getChat().rescaleChat();
    }

    public OptionInstance<ChatVisiblity> chatVisibility() {
        return chatVisibility;
    }

    public OptionInstance<Double> textBackgroundOpacity() {
        return textBackgroundOpacity;
    }

    public OptionInstance<Double> chatOpacity() {
        return chatOpacity;
    }

    public OptionInstance<Double> chatScale() {
        return chatScale;
    }

    public OptionInstance<Double> chatWidth() {
        return chatWidth;
    }

    public OptionInstance<Double> chatHeightFocused() {
        return chatHeightFocused;
    }

    public OptionInstance<Double> chatHeightUnfocused() {
        return chatHeightUnfocused;
    }

    public OptionInstance<Double> chatLineSpacing() {
        return chatLineSpacing;
    }
}
