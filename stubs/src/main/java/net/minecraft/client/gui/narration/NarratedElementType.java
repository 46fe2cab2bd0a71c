// Stand-in for Minecraft: the kinds of text a narrator reads out.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    /**
     * Only TITLE here; Minecraft also has POSITION, HINT and USAGE.
     */
    TITLE
}
