package net.landano.chatreworked.neoforge.client;

import net.landano.chatreworked.client.screen.ModClothConfigScreen;
import net.minecraft.client.gui.screens.Screen;

/**
 * Kept apart from the entry point so Cloth Config classes load only when the screen is opened.
 */
public final class NeoForgeConfigScreens {
    private NeoForgeConfigScreens() {
    }

    /**
     * Only this method refers to ModClothConfigScreen, so calling it is what first loads Cloth
     * Config classes.
     */
    public static Screen create(Screen parent) {
        return ModClothConfigScreen.create(parent);
    }
}
