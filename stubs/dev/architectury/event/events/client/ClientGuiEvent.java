// Stand-in for Architectury API 13 dev.architectury.event.events.client.ClientGuiEvent (host library, not its code): only the members mo_mana calls.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

public interface ClientGuiEvent {
    Event<RenderHud> RENDER_HUD = EventFactory.createLoop();

    interface RenderHud {
        void renderHud(GuiGraphics graphics, DeltaTracker tickDelta);
    }
}
