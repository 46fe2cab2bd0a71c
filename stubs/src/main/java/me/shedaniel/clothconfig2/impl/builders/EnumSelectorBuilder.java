// Stand-in for Cloth Config: builds an entry that picks one constant of an enum.
package me.shedaniel.clothconfig2.impl.builders;

import net.minecraft.network.chat.Component;

public class EnumSelectorBuilder<T extends Enum<?>> extends FieldBuilder<T, EnumSelectorBuilder<T>> {
    public EnumSelectorBuilder(Component fieldNameKey, Class<T> clazz, T value) {
        super(fieldNameKey, clazz, value);
    }
}
