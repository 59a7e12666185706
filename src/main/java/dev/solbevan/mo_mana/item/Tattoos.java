/*
 * Finds a player's TattooData, creating it on first access. On the server, entries live in a
 * SavedData kept in the overworld's storage, saved as NBT keyed by UUID. On the client they live
 * in a static map. Each lookup rebinds the data to the current player object. Join and respawn
 * hooks mark the data dirty, and a post-tick pass over online players applies whatever is dirty,
 * so changes reach attributes and clients within a tick.
 */
package dev.solbevan.mo_mana.item;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.network.MoManaNetworking;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Where each player's {@link TattooData} lives: on the server in a ledger saved with the overworld,
 * on the client in a plain map filled by the sync.
 */
public final class Tattoos {
    private Tattoos() {}

    private static final Map<UUID, TattooData> CLIENT = new HashMap<>();

    /**
     * Ledger::new serves a world with no saved tattoos and Ledger::load reads an existing one. The
     * null is the data-fix type.
     */
    private static final SavedData.Factory<Ledger> LEDGER = new SavedData.Factory<>(Ledger::new, Ledger::load, null);

    public static TattooData of(Player player) {
        // A client-side level has no server to ask, so null here routes the lookup to the client
        // map.
        MinecraftServer server = player.level().isClientSide ? null : player.getServer();
        TattooData data;
        if (server == null) {
            data = CLIENT.computeIfAbsent(player.getUUID(), id -> new TattooData(null));
        } else {
            // Loaded or created on first use and then cached by the storage. Every dimension
            // shares this one ledger.
            Ledger ledger = server.overworld().getDataStorage().computeIfAbsent(LEDGER, "mo_mana_tattoos");
            // New entries hold the ledger, so their changes mark it for saving.
            data = ledger.players.computeIfAbsent(player.getUUID(), id -> new TattooData(ledger));
        }
        // Bound on every lookup because respawn replaces the player object. capacity() and
        // applyIfDirty() act on whichever player was bound last.
        data.bind(player);
        return data;
    }

    public static void registerLifecycleHooks() {
        // A joining player gets everyone's glow now, and its own modifiers, sync and glow next tick.
        PlayerEvent.PLAYER_JOIN.register(player -> {
            of(player).markDirty();
            MoManaNetworking.sendAllTattooGlows(player);
        });
        // The respawned body has fresh attributes and a new entity id.
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, wonGame) -> of(newPlayer).markDirty());
        // Runs after every server tick. Clean data returns at once, so the steady cost is one
        // lookup per player.
        TickEvent.SERVER_POST.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                of(player).applyIfDirty();
            }
        });
    }

    private static final class Ledger extends SavedData {
        private final Map<UUID, TattooData> players = new HashMap<>();

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            CompoundTag byPlayer = new CompoundTag();
            // Every entry is written, even players with no tattoos. TattooData.save itself writes
            // only nonzero counts.
            players.forEach((id, data) -> byPlayer.put(id.toString(), data.save()));
            tag.put("Players", byPlayer);
            return tag;
        }

        private static Ledger load(CompoundTag tag, HolderLookup.Provider registries) {
            Ledger ledger = new Ledger();
            CompoundTag byPlayer = tag.getCompound("Players");
            for (String id : byPlayer.getAllKeys()) {
                // Loaded entries have this ledger but no player yet. One is bound on the first
                // call to of().
                TattooData data = new TattooData(ledger);
                data.load(byPlayer.getCompound(id));
                ledger.players.put(UUID.fromString(id), data);
            }
            return ledger;
        }
    }
}
