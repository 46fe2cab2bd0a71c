// Stand-in for Balm: event subscriptions, fired by the host.
package net.blay09.mods.balm.api.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class BalmEvents {
    private final Map<Class<?>, List<Consumer<Object>>> handlers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> void onEvent(Class<T> eventClass, Consumer<T> handler) {
        handlers.computeIfAbsent(eventClass, key -> new ArrayList<>()).add((Consumer<Object>) handler);
    }

    /** Host: runs every handler registered for the event's class, in registration order. */
    public void fireEvent(Object event) {
        for (Consumer<Object> handler : List.copyOf(handlers.getOrDefault(event.getClass(), List.of()))) {
            handler.accept(event);
        }
    }
}
