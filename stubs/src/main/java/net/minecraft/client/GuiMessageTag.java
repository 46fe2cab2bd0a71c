// Stand-in for Minecraft: the marker beside a chat line (its colour bar).
package net.minecraft.client;

public record GuiMessageTag(int indicatorColor, String logTag) {
    private static final GuiMessageTag SYSTEM = new GuiMessageTag(0xD0D0D0, "System");

    public static GuiMessageTag system() {
        return SYSTEM;
    }
}
