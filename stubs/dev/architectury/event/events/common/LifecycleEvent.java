// Stand-in for Architectury API 13 dev.architectury.event.events.common.LifecycleEvent (host library, not its code): only the members mo_mana calls.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public interface LifecycleEvent {
    Event<ServerState> SERVER_STOPPING = EventFactory.createLoop();
    Event<ServerLevelState> SERVER_LEVEL_UNLOAD = EventFactory.createLoop();

    interface InstanceState<T> {
        void stateChanged(T instance);
    }

    interface ServerState extends InstanceState<MinecraftServer> {
    }

    interface LevelState<T extends Level> {
        void act(T level);
    }

    interface ServerLevelState extends LevelState<ServerLevel> {
    }
}
