// Stand-in for Cloth Config: groups entries under a collapsible heading.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import net.minecraft.network.chat.Component;

public class SubCategoryBuilder {
    private final Component fieldNameKey;
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

    public SubCategoryBuilder(Component fieldNameKey) {
        this.fieldNameKey = fieldNameKey;
    }

    public boolean add(AbstractConfigListEntry<?> entry) {
        return entries.add(entry);
    }

    public SubCategoryListEntry build() {
        return new SubCategoryListEntry(fieldNameKey, entries);
    }
}
