package net.landano.chatreworked.client.compat.chatheads;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Chat Heads hook. That mod is not present here, so no head is reserved or drawn and every row
 * keeps its text at the left edge.
 */
public final class ChatHeadsCompat {
    private ChatHeadsCompat() {
    }

    public static int headWidth(UUID owner) {
        // Zero width means no space is reserved for a head.
        return 0;
    }

    /**
     * Draws nothing.
     */
    public static void renderHead(GuiGraphics graphics, UUID owner, int x, int y, float alpha) {
    }
}
