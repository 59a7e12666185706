package dev.solbevan.mo_mana.mana;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.advancement.ModAdvancements;
import dev.solbevan.mo_mana.casting.ChargeSessions;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.network.MoManaNetworking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Entry point for all mana state. The {@link ManaData} is held by each entity through
 * {@link ManaHolder}.
 *
 * <p>Regeneration is held while a spell is pending or the player is channeling.
 */
public final class ManaManager {
    private ManaManager() {}

    /** Returns {@code caster}'s mana data. */
    public static ManaData of(LivingEntity caster) {
        // Every entity passed here must implement ManaHolder; otherwise the cast throws
        // ClassCastException.
        return ((ManaHolder) caster).mo_mana$getManaData();
    }

    /** Returns whether {@code caster} may irreversibly commit {@code amount} mana. */
    public static boolean canCommit(LivingEntity caster, double amount) {
        // Negative and NaN amounts are refused outright, so neither reaches the comparison below.
        if (amount < 0 || Double.isNaN(amount)) return false;
        // The 1.0E-6 slack lets an amount equal to the maximum pass despite floating-point
        // rounding.
        return amount <= of(caster).getMaximumCastableMana() + 1.0E-6;
    }

    /**
     * Grants advancements based on the current pool extremes.
     */
    private static void markPoolMilestones(ServerPlayer player, ManaData data) {
        if (data.getMaxMana() >= POOL_MILESTONE) {
            ModAdvancements.grant(player, ModAdvancements.MO_MANA_MO_PROBLEMS);
        }
        if (data.getCurrentMana() <= 0) {
            ModAdvancements.grant(player, ModAdvancements.MANALESS_BEHAVIOR);
        }
    }

    private static final double POOL_MILESTONE = 500;

    /** Whether any spell-tied action may hold regeneration this tick. */
    public static boolean regenPaused(ServerPlayer player) {
        return ServerCastingManager.isSpellPending(player)
                || ChargeSessions.isChanneling(player);
    }

    /** Registers the server-tick regeneration loop and player lifecycle hooks. */
    public static void registerLifecycleHooks() {
        TickEvent.SERVER_POST.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                ManaData data = of(player);
                boolean pending = regenPaused(player);
                // Reconcile the regen-freeze mark before ticking.
                ManaRegenFreeze.reconcile(player, pending);
                data.tick(pending);
                // Syncs only on change, then clears the flag so the same state is not resent every
                // tick.
                if (data.isDirty()) {
                    MoManaNetworking.syncMana(player);
                    data.clearDirty();
                }
                // Checked every tick after the sync, so it sees the pool after this tick's
                // regeneration.
                markPoolMilestones(player, data);
            }
        });

        // Marks the data so the next server tick sends it to the joining client.
        PlayerEvent.PLAYER_JOIN.register(player -> of(player).markDirty());

        // Mana is carried over to the clone; a clone after death resets it.
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, alive) -> {
            ManaData copy = of(newPlayer);
            copy.copyFrom(of(oldPlayer));
            // The death reset must come after the copy; reversed, copyFrom would overwrite it.
            if (!alive) copy.onDeath();
        });

        // The respawned entity has fresh client state, so it is marked for a sync on the next
        // tick.
        PlayerEvent.PLAYER_RESPAWN.register((newPlayer, end, removalReason) -> of(newPlayer).markDirty());

        // A player's mana is reset when they die.
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) {
                of(player).onDeath();
            }
            // Passing lets the death and any other listeners proceed.
            return EventResult.pass();
        });
    }
}
