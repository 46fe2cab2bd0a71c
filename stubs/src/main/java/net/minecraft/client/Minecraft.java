// Stand-in for Minecraft: the client, plus host methods that drive it as a player would.
package net.minecraft.client;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    @Nullable public Screen screen;
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    public User user;
    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final File gameDirectory = new File(System.getProperty("chatreworked.gameDir", "run"));
    public final Gui gui;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final List<String> openedUrls = new ArrayList<>();
    @Nullable private GuiGraphics lastFrame;

    private Minecraft() {
        instance = this;
        gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        // The client is created on first call here, unlike Minecraft, whose getInstance returns
        // the client built at game start.
        return instance != null ? instance : new Minecraft();
    }

    public Window getWindow() {
        return window;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public User getUser() {
        return user;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** The old screen is told it was removed; the new one is laid out for the GUI size. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        // A null screen stays null here even with no level or a dead player, where Minecraft would
        // open the title or death screen.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** There is one thread, so tasks for the client thread run at once. */
    public void execute(Runnable task) {
        task.run();
    }

    /** Host: the links that OPEN_URL clicks asked to open, in order. */
    public List<String> openedUrls() {
        return openedUrls;
    }

    /** Host: one client tick; a pause screen stops the HUD's clock, as in single player. */
    public void runTick() {
        if (screen != null) {
            screen.tick();
        }
        gui.tick(screen != null && screen.isPauseScreen());
    }

    /** Host: draws the HUD, then the screen, and returns every text drawn, in order. */
    public List<String> renderFrame() {
        GuiGraphics graphics = new GuiGraphics(this);
        gui.render(graphics);
        if (screen != null) {
            screen.render(graphics, (int) mouseGuiX(), (int) mouseGuiY(), 0.0F);
        }
        lastFrame = graphics;
        return graphics.drawnText();
    }

    /** Host: the graphics of the last renderFrame, for its fills and images. */
    @Nullable
    public GuiGraphics lastFrame() {
        return lastFrame;
    }

    /** Host: each character typed into the open screen. */
    public void typeText(String text) {
        for (char c : text.toCharArray()) {
            if (screen != null) {
                screen.charTyped(c, 0);
            }
        }
    }

    /** Host: a key (GLFW key code) pressed on the open screen. */
    public void pressKey(int keyCode) {
        if (screen != null) {
            screen.keyPressed(keyCode, 0, 0);
        }
    }

    /** Host: files dropped from the desktop onto the window. */
    public void dropFiles(List<Path> paths) {
        if (screen != null) {
            screen.onFilesDrop(paths);
        }
    }

    /** Host: the mouse moved to this GUI point. */
    public void moveMouse(double x, double y) {
        mouseHandler.setPosition(x * window.getScreenWidth() / window.getGuiScaledWidth(), y * window.getScreenHeight() / window.getGuiScaledHeight());
    }

    /** Host: the mouse moved to this GUI point and the left button clicked there. */
    public void click(double x, double y) {
        moveMouse(x, y);
        if (screen != null) {
            screen.mouseClicked(x, y, 0);
        }
    }

    /** Host: the mouse wheel turned at the mouse position (positive is up, towards older messages). */
    public void scroll(double amount) {
        if (screen != null) {
            screen.mouseScrolled(mouseGuiX(), mouseGuiY(), 0.0, amount);
        }
    }

    private double mouseGuiX() {
        return mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth();
    }

    private double mouseGuiY() {
        return mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight();
    }
}
