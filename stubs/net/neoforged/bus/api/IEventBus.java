// Stand-in for NeoForge's event bus net.neoforged.bus.api.IEventBus (mod loader, not its code): only the members mo_mana and the stand-in host call.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer);

    /** Hands the event to every listener of its type, in the order they were added. */
    <T extends Event> T post(T event);
}
