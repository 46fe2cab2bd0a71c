// Stand-in for Minecraft: the game window, 854x480 pixels at GUI scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 854;
    private final int height = 480;
    private final double guiScale = 2.0;

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    /** Rounded up, as vanilla does: 854 / 2 = 427. */
    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
