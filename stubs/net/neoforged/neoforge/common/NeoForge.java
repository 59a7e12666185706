// Stand-in for NeoForge 21.1 net.neoforged.neoforge.common.NeoForge (mod loader, not its code): only the game's event bus.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = new IEventBus() {
        private final List<Consumer<Event>> listeners = new ArrayList<>();

        @Override
        public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
            listeners.add(event -> {
                if (eventType.isInstance(event)) consumer.accept(eventType.cast(event));
            });
        }

        @Override
        public <T extends Event> T post(T event) {
            // Every matching listener runs; unlike NeoForge's bus, nothing here skips later
            // listeners once an event is cancelled.
            for (Consumer<Event> listener : listeners) listener.accept(event);
            return event;
        }
    };

    private NeoForge() {
    }
}
