// Stand-in for Cloth Config: a sub-category entry, whose value is its child entries.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public class SubCategoryListEntry extends AbstractConfigListEntry<List<AbstractConfigListEntry<?>>> {
    public SubCategoryListEntry(Component categoryName, List<AbstractConfigListEntry<?>> entries) {
        super(categoryName, null, entries, children -> children.forEach(AbstractConfigListEntry::save));
        setErrorSupplier(() -> entries.stream().map(AbstractConfigListEntry::getError).flatMap(Optional::stream).findFirst());
    }
}
