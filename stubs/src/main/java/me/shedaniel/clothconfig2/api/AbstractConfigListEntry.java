// Stand-in for Cloth Config: one entry of a config screen, holding the value being edited.
package me.shedaniel.clothconfig2.api;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private final Class<T> type;
    private final Consumer<T> saveConsumer;
    private Supplier<Optional<Component>> errorSupplier = Optional::empty;
    private T value;

    /** A null type makes the entry read-only (text and sub-category entries). */
    public AbstractConfigListEntry(Component fieldName, Class<T> type, T value, Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.type = type;
        this.value = value;
        this.saveConsumer = saveConsumer;
    }

    public Component getFieldName() {
        return fieldName;
    }

    public T getValue() {
        return value;
    }

    /** Host: what typing into or clicking the entry would leave in it. */
    public void setValue(Object value) {
        if (type == null) {
            throw new UnsupportedOperationException(fieldName.getString() + " holds no editable value");
        }
        this.value = type.cast(value);
    }

    public void setErrorSupplier(Supplier<Optional<Component>> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    public Optional<Component> getError() {
        return errorSupplier.get();
    }

    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }
}
