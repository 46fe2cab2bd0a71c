package net.landano.chatreworked.client.chat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

/**
 * What every entry needs for one frame or hit test, gathered once instead of per entry.
 */
public record ChatRenderContext(Minecraft minecraft, Font font, int tick, boolean focused, VanillaChatMetrics metrics) {
}
