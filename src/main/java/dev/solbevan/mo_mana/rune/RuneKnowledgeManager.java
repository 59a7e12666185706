/*
 * Keeps one knowledge object per player UUID in a saved-data ledger attached to the overworld,
 * creating an entry the first time a player is looked up. Callers change knowledge and mark it
 * dirty; a hook after each server tick clears that mark, flags the ledger for saving and sends a
 * sync to the player. On join the knowledge is seeded and marked dirty so that sync runs. The
 * ledger writes each player's knowledge as a sub-tag under its UUID string and rebuilds the map
 * from those keys on load.
 */
package dev.solbevan.mo_mana.rune;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.network.MoManaNetworking;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Where each player's {@link RuneKnowledge} lives: a ledger saved with the overworld, keyed by
 * player, so it outlives deaths and relogs. Knowledge marked dirty is saved and synced on the next
 * server tick.
 */
public final class RuneKnowledgeManager {
    /**
     * No data-fixer type is given, so saved tags are loaded as they are.
     */
    private static final SavedData.Factory<Ledger> LEDGER = new SavedData.Factory<>(Ledger::new, Ledger::load, null);

    private RuneKnowledgeManager() {
    }

    public static RuneKnowledge of(ServerPlayer player) {
        // Creates and stores an empty knowledge on first lookup, so this never returns null, even
        // for a player never seen before.
        return ledger(player).players.computeIfAbsent(player.getUUID(), id -> new RuneKnowledge());
    }

    public static boolean knows(ServerPlayer player, RuneDefinition rune) {
        return of(player).knowsRune(rune);
    }

    public static void registerLifecycleHooks() {
        // A joining player gets the starting runes once, and a sync on the next tick.
        PlayerEvent.PLAYER_JOIN.register(player -> {
            RuneKnowledge knowledge = of(player);
            knowledge.ensureSeeded();
            knowledge.markDirty();
        });
        TickEvent.SERVER_POST.register(server -> {
            // Only players currently online are checked here.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                RuneKnowledge knowledge = of(player);
                if (knowledge.isDirty()) {
                    knowledge.clearDirty();
                    // Without setDirty on the ledger, the change is not written when the world
                    // saves.
                    ledger(player).setDirty();
                    MoManaNetworking.syncRuneKnowledge(player);
                }
            }
        });
    }

    private static Ledger ledger(ServerPlayer player) {
        // Always read from the overworld's storage under one fixed name, whatever dimension the
        // player is in, so every player shares one ledger, loaded or created on first use.
        return player.server.overworld().getDataStorage().computeIfAbsent(LEDGER, "mo_mana_runes");
    }

    private static final class Ledger extends SavedData {
        private final Map<UUID, RuneKnowledge> players = new HashMap<>();

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            // All entries nest under a single Players compound, keyed by the UUID's string form.
            CompoundTag byPlayer = new CompoundTag();
            players.forEach((id, knowledge) -> {
                CompoundTag root = new CompoundTag();
                knowledge.writeNbt(root);
                byPlayer.put(id.toString(), root);
            });
            tag.put("Players", byPlayer);
            return tag;
        }

        private static Ledger load(CompoundTag tag, HolderLookup.Provider registries) {
            Ledger ledger = new Ledger();
            // A missing Players tag reads as an empty compound, so the ledger loads with no
            // players.
            CompoundTag byPlayer = tag.getCompound("Players");
            for (String id : byPlayer.getAllKeys()) {
                RuneKnowledge knowledge = new RuneKnowledge();
                knowledge.readNbt(byPlayer.getCompound(id));
                // UUID.fromString throws on a key that is not a UUID string.
                ledger.players.put(UUID.fromString(id), knowledge);
            }
            return ledger;
        }
    }
}
