// Stand-in for Cloth Config: the built config screen, listing every entry with its current value.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClothConfigScreen extends Screen {
    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(Screen parent, Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    /**
     * Host: the entry whose field name is this translation key, sub-category children included.
     * Field names are matched by their resolved text, so two entries showing the same name are an error.
     */
    public AbstractConfigListEntry<?> getEntry(String key) {
        String name = Component.translatable(key).getString();
        List<AbstractConfigListEntry<?>> matches = allEntries().stream()
                .filter(entry -> entry.getFieldName().getString().equals(name))
                .toList();
        if (matches.size() != 1) {
            throw new IllegalArgumentException(matches.size() + " config entries named " + key);
        }
        return matches.get(0);
    }

    /** Host: Cloth's save button, disabled while any entry shows an error; true when it saved. */
    public boolean save() {
        if (allEntries().stream().anyMatch(entry -> entry.getError().isPresent())) {
            return false;
        }
        for (ConfigCategory category : categories) {
            category.getEntries().forEach(AbstractConfigListEntry::save);
        }
        savingRunnable.run();
        return true;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        // Rows are 12 pixels apart with no scrolling, so a long list runs past the window's
        // bottom, unlike Cloth Config's scrolling list.
        int y = 24;
        for (ConfigCategory category : categories) {
            graphics.drawString(font, category.getCategoryKey(), 8, y, 0xFFFF55);
            y += 12;
            // Sub-category children are always listed as if expanded, while Cloth Config collapses
            // a sub-category unless it is set expanded.
            for (AbstractConfigListEntry<?> entry : collect(category.getEntries(), new ArrayList<>())) {
                String line = entry.getFieldName().getString();
                // Text and sub-category entries show only their name.
                if (!(entry instanceof SubCategoryListEntry) && !(entry.getValue() instanceof Component)) {
                    line += ": " + entry.getValue();
                }
                graphics.drawString(font, line, 16, y, entry.getError().isPresent() ? 0xFF5555 : 0xFFFFFF);
                y += 12;
            }
        }
    }

    private List<AbstractConfigListEntry<?>> allEntries() {
        List<AbstractConfigListEntry<?>> entries = new ArrayList<>();
        categories.forEach(category -> collect(category.getEntries(), entries));
        return entries;
    }

    private static List<AbstractConfigListEntry<?>> collect(List<AbstractConfigListEntry<?>> entries,
                                                           List<AbstractConfigListEntry<?>> into) {
        for (AbstractConfigListEntry<?> entry : entries) {
            into.add(entry);
            if (entry instanceof SubCategoryListEntry subCategory) {
                collect(subCategory.getValue(), into);
            }
        }
        return into;
    }
}
