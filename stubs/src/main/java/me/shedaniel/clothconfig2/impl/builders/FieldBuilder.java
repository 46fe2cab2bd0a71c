// Stand-in for Cloth Config: what every value entry's builder shares.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public abstract class FieldBuilder<T, SELF extends FieldBuilder<T, SELF>> {
    protected final Component fieldNameKey;
    protected final Class<T> type;
    protected final T value;
    protected Consumer<T> saveConsumer;

    protected FieldBuilder(Component fieldNameKey, Class<T> type, T value) {
        this.fieldNameKey = fieldNameKey;
        this.type = type;
        this.value = value;
    }

    /** The stand-in screen has no reset buttons, so the default is not kept. */
    public SELF setDefaultValue(T defaultValue) {
        return self();
    }

    /** Nor does it show tooltips. */
    public SELF setTooltip(Component... tooltip) {
        return self();
    }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return self();
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(fieldNameKey, type, value, saveConsumer);
    }

    @SuppressWarnings("unchecked")
    private SELF self() {
        return (SELF) this;
    }
}
