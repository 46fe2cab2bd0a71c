// Stand-in for Minecraft: the mouse position, in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** Host: the pointer moved to this window pixel. */
    public void setPosition(double x, double y) {
        xpos = x;
        ypos = y;
    }
}
