// Stand-in for Cloth Config: builds a read-only line of text.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public class TextDescriptionBuilder {
    private final Component text;

    public TextDescriptionBuilder(Component text) {
        this.text = text;
    }

    public AbstractConfigListEntry<Component> build() {
        return new AbstractConfigListEntry<>(text, null, text, null);
    }
}
