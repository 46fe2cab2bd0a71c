// Stand-in for Minecraft: a GUI screen holding widgets, with vanilla's input routing.
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Screen implements Renderable, GuiEventListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(Screen.class);

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    @Nullable
    private GuiEventListener focused;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
    }

    /** First time: init(). Again (a screen shown anew, e.g. when a dialog returns to it): its widgets are rebuilt. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (initialized) {
            clearWidgets();
            setFocused(null);
        }
        init();
        initialized = true;
    }

    protected void init() {
    }

    public void tick() {
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    /** Files dropped from the desktop onto the window. */
    public void onFilesDrop(List<Path> paths) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) {
            renderables.remove(renderable);
        }
        children.remove(listener);
        if (focused == listener) {
            setFocused(null);
        }
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here; vanilla first checks shouldCloseOnEsc, and also moves focus
        // with Tab and the arrow keys, which this stub does not.
        if (keyCode == 256) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    /** The first child that takes the click gets the focus. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    /** Called by SUGGEST_COMMAND clicks; screens with a text field put the text there. */
    protected void insertText(String text, boolean overwrite) {
    }

    /**
     * A clicked text style's click event: a command (with its slash) runs as the player, a
     * suggestion goes to insertText, a link is recorded on the host and logged (no browser here).
     */
    public boolean handleComponentClicked(@Nullable Style style) {
        // Shift-click is not handled in this stub; vanilla, with Shift held, puts the style's
        // insertion text into the screen through insertText instead of running the click event.
        ClickEvent event = style == null ? null : style.getClickEvent();
        if (event == null) {
            return false;
        }
        // Other actions fall through and still return true without doing anything; vanilla copies
        // COPY_TO_CLIPBOARD values to the clipboard and opens OPEN_FILE paths.
        switch (event.getAction()) {
            case OPEN_URL -> {
                LOGGER.info("Opening link {}", event.getValue());
                minecraft.openedUrls().add(event.getValue());
            }
            case SUGGEST_COMMAND -> insertText(event.getValue(), true);
            case RUN_COMMAND -> {
                if (event.getValue().startsWith("/")) {
                    minecraft.player.connection.sendCommand(event.getValue().substring(1));
                } else {
                    LOGGER.error("Not allowed to run command with signed argument from click event: '{}'", event.getValue());
                }
            }
        }
        return true;
    }
}
