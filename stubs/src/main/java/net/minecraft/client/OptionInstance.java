// Stand-in for Minecraft: one game option's value, with the action vanilla runs when it changes.
package net.minecraft.client;

import java.util.function.Consumer;

public class OptionInstance<T> {
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(T initialValue, Consumer<T> onValueUpdate) {
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        // Values are stored unchecked; vanilla first validates them against the option's range.
        if (!value.equals(this.value)) {
            this.value = value;
            onValueUpdate.accept(value);
        }
    }
}
