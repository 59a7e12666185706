// Stand-in for Architectury API 13 dev.architectury.event.Event (host library, not its code): only the members mo_mana calls.
package dev.architectury.event;

/** Listeners of one event, kept in registration order; {@link #invoker()} calls them in that order. */
public interface Event<T> {
    T invoker();

    void register(T listener);
}
