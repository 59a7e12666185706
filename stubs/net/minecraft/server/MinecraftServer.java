// Stand-in for Minecraft 1.21.1 net.minecraft.server.MinecraftServer (host program, not its code): only the members mo_mana calls.
package net.minecraft.server;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

/**
 * The server: one overworld, the player list and the advancements. The stand-in
 * host drives it with {@link #tickServer()} and {@link #stopServer()}.
 */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ServerLevel overworld = new ServerLevel(this);
    /** The data-driven damage types, read before the registries are handed out. */
    private final Registry<DamageType> damageTypes = DamageTypes.REGISTRY;
    private final RegistryAccess.Frozen registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public RegistryAccess.Frozen registryAccess() {
        return registries;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    /** Stand-in only: one server tick, with the tick events around the server and each level. */
    public void tickServer() {
        TickEvent.SERVER_PRE.invoker().tick(this);
        for (ServerLevel level : getAllLevels()) {
            TickEvent.SERVER_LEVEL_PRE.invoker().tick(level);
            level.tick(() -> true);
            TickEvent.SERVER_LEVEL_POST.invoker().tick(level);
        }
        TickEvent.SERVER_POST.invoker().tick(this);
    }

    /** Stand-in only: SERVER_STOPPING, then every player leaves and each level unloads. */
    public void stopServer() {
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(this);
        playerList.removeAll();
        for (ServerLevel level : getAllLevels()) {
            LifecycleEvent.SERVER_LEVEL_UNLOAD.invoker().act(level);
        }
    }
}
