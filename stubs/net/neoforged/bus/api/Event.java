// Stand-in for NeoForge's event bus net.neoforged.bus.api.Event (mod loader, not its code): the base of the events posted on a bus.
package net.neoforged.bus.api;

public abstract class Event {
}
