// Stand-in for Cloth Config: builds a whole-number field entry, optionally bounded.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public class IntFieldBuilder extends FieldBuilder<Integer, IntFieldBuilder> {
    private Integer min;
    private Integer max;

    public IntFieldBuilder(Component fieldNameKey, int value) {
        super(fieldNameKey, Integer.class, value);
    }

    public IntFieldBuilder setMin(int min) {
        this.min = min;
        return this;
    }

    public IntFieldBuilder setMax(int max) {
        this.max = max;
        return this;
    }

    /** A value out of bounds is an error, which keeps the screen from saving. */
    @Override
    public AbstractConfigListEntry<Integer> build() {
        AbstractConfigListEntry<Integer> entry = super.build();
        entry.setErrorSupplier(() -> {
            int current = entry.getValue();
            if (min != null && current < min) {
                return Optional.of(Component.translatable("text.cloth-config.error.too_small", min));
            }
            if (max != null && current > max) {
                return Optional.of(Component.translatable("text.cloth-config.error.too_large", max));
            }
            return Optional.empty();
        });
        return entry;
    }
}
