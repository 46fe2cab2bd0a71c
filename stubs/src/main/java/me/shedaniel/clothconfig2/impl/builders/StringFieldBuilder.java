// Stand-in for Cloth Config: builds a text field entry.
package me.shedaniel.clothconfig2.impl.builders;

import net.minecraft.network.chat.Component;

public class StringFieldBuilder extends FieldBuilder<String, StringFieldBuilder> {
    public StringFieldBuilder(Component fieldNameKey, String value) {
        super(fieldNameKey, String.class, value);
    }
}
