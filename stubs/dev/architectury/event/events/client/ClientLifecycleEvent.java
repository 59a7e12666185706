// Stand-in for Architectury API 13 dev.architectury.event.events.client.ClientLifecycleEvent (host library, not its code): only the members mo_mana calls.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.events.common.LifecycleEvent;

import net.minecraft.client.Minecraft;

public interface ClientLifecycleEvent {
    Event<ClientState> CLIENT_SETUP = EventFactory.createLoop();

    interface ClientState extends LifecycleEvent.InstanceState<Minecraft> {
    }
}
