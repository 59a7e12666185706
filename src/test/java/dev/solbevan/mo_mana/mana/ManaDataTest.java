/*
 * Checks each player's mana on a StandInHost started fresh for each test. ManaManager.of gives the
 * player's ManaData, host ticks drive regeneration, and the ManaSyncS2CPayload messages recorded
 * in player.sent show what was synced. Client packets are fed in through
 * NetworkManager.receiveOnServer to begin or cancel a composition or to start a channelled charge.
 * The tests cover syncing only on change, regeneration paused by pending spells, spending into
 * debt and its milestones, saving and loading with the player, and what survives a dimension
 * return compared with a death respawn.
 */
package dev.solbevan.mo_mana.mana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.advancement.ModAdvancements;
import dev.solbevan.mo_mana.item.ModItems;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.network.BeginCompositionC2SPayload;
import dev.solbevan.mo_mana.network.ChargeC2SPayload;
import dev.solbevan.mo_mana.network.CancelCompositionC2SPayload;
import dev.solbevan.mo_mana.network.ManaSyncS2CPayload;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Job 3: each player's mana pool, ticked, spent, saved, reset on death, cloned and synced. */
class ManaDataTest {
    private StandInHost host;

    @BeforeAll
    static void configDir() throws Exception {
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana_cfg").toString());
    }

    @BeforeEach
    void start() {
        host = new StandInHost();
        host.start(false);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static List<ManaSyncS2CPayload> syncs(ServerPlayer player) {
        // Payloads keep their send order, so the last element is the newest sync.
        return player.sent.stream().filter(o -> o instanceof ManaSyncS2CPayload).map(o -> (ManaSyncS2CPayload) o).toList();
    }

    private boolean granted(ServerPlayer player, ResourceLocation id) {
        // Looking up the advancement by id on the server and asking for its progress shows whether
        // this player has completed it.
        return player.getAdvancements().getOrStartProgress(host.server.getAdvancements().get(id)).isDone();
    }

    @Test
    void regenEachTickSyncsOnChangeOnly() {
        host.tick(1);
        // The first tick sends exactly one sync, carrying the starting state.
        assertEquals(List.of(new ManaSyncS2CPayload(100.0, 100.0, 50.0, 2.0, 1.0, false)), syncs(host.player));
        ManaManager.of(host.player).spend(10.0);
        host.tick(20);
        // 2 mana a second is 0.1 a tick.
        assertEquals(92.0, ManaManager.of(host.player).getCurrentMana(), 1e-9);
        // The pool changed on each of the 20 ticks, so 20 syncs follow the first one, making 21.
        // The one at index 20 is the newest.
        assertEquals(21, syncs(host.player).size());
        assertEquals(92.0, syncs(host.player).get(20).currentMana(), 1e-9);
        host.tick(100);
        // 100 more ticks would add 10, but 92 + 10 is capped at the maximum of 100.
        assertEquals(100.0, ManaManager.of(host.player).getCurrentMana());
        host.player.sent.clear();
        host.tick(5);
        // A full pool with unchanged limits produces no sync.
        assertTrue(syncs(host.player).isEmpty());
        // A changed limit is sent even at a full pool.
        host.player.getAttribute(ManaAttributes.manaRegen()).setBaseValue(4.0);
        host.tick(1);
        assertEquals(List.of(new ManaSyncS2CPayload(100.0, 100.0, 50.0, 4.0, 1.0, false)), syncs(host.player));
        host.player.sent.clear();
        // A lowered maximum pulls the pool down to it.
        host.player.getAttribute(ManaAttributes.maxMana()).setBaseValue(60.0);
        host.tick(1);
        // Cutting the maximum from 100 to 60 lowers the current mana to 60 as well.
        assertEquals(List.of(new ManaSyncS2CPayload(60.0, 60.0, 50.0, 4.0, 1.0, false)), syncs(host.player));
    }

    @Test
    void regenPausedWhileASpellIsPending() {
        ManaManager.of(host.player).spend(10.0);
        NetworkManager.receiveOnServer(host.player, new BeginCompositionC2SPayload(1, false));
        host.tick(20);
        // While the composition is pending, 20 ticks restore nothing.
        assertEquals(90.0, ManaManager.of(host.player).getCurrentMana());
        NetworkManager.receiveOnServer(host.player, new CancelCompositionC2SPayload());
        host.tick(20);
        // After the cancel, 20 ticks add 2 again.
        assertEquals(92.0, ManaManager.of(host.player).getCurrentMana(), 1e-9);
        // A channelled staff spell (Freeze) holds regeneration too.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.staffOf(SpellSchool.EXTRACT)));
        NetworkManager.receiveOnServer(host.player, ChargeC2SPayload.begin());
        host.player.sent.clear();
        host.tick(10);
        // Only its pulses move the pool: it never rises while the channel runs.
        double last = 92.0 + 1e-9;
        for (ManaSyncS2CPayload sync : syncs(host.player)) {
            assertTrue(sync.currentMana() <= last, syncs(host.player).toString());
            last = sync.currentMana();
        }
        // Ending below 92 shows that the channel's pulses actually spent mana.
        assertTrue(last < 92.0);
    }

    @Test
    void spendIntoDebtUpToTheLimitAndMilestones() {
        ManaData mana = ManaManager.of(host.player);
        // 150 is accepted but 150.01 is refused, so the limit here is the 100 in the pool plus 50
        // of debt. A negative amount is refused.
        assertTrue(ManaManager.canCommit(host.player, 150.0));
        assertFalse(ManaManager.canCommit(host.player, 150.01));
        assertFalse(ManaManager.canCommit(host.player, -1.0));
        // One tick before spending confirms that neither milestone is granted yet.
        host.tick(1);
        assertFalse(granted(host.player, ModAdvancements.MANALESS_BEHAVIOR));
        assertFalse(granted(host.player, ModAdvancements.MO_MANA_MO_PROBLEMS));

        mana.spend(150.0);
        // Spending 150 from 100 leaves the pool at -50, which is a debt of 50.
        assertEquals(50.0, mana.getManaDebt());
        assertEquals(0.5, mana.getDebtSeverity());
        assertEquals(0.0, mana.getMaximumCastableMana());
        // Once the debt is at the limit, not even 0.1 can be committed.
        assertFalse(ManaManager.canCommit(host.player, 0.1));
        host.tick(1);
        // Regeneration pays the debt back; an empty pool earns the milestone.
        assertEquals(-49.9, syncs(host.player).get(syncs(host.player).size() - 1).currentMana(), 1e-9);
        assertTrue(granted(host.player, ModAdvancements.MANALESS_BEHAVIOR));

        host.player.getAttribute(ManaAttributes.maxMana()).setBaseValue(500.0);
        host.tick(1);
        // Raising the maximum to 500 earns the second milestone on the next tick.
        assertTrue(granted(host.player, ModAdvancements.MO_MANA_MO_PROBLEMS));
    }

    @Test
    void savedAndLoadedWithThePlayer() {
        ServerPlayer untouched = new ServerPlayer(host.server, host.server.overworld(), StandInHost.PROFILE);
        // A player whose mana was never touched writes no MoManaData tag.
        assertFalse(untouched.saveWithoutId(new CompoundTag()).contains("MoManaData"));

        ManaManager.of(host.player).spend(30.0);
        ManaManager.of(host.player).setInfiniteMana(true);
        CompoundTag saved = host.player.saveWithoutId(new CompoundTag());
        untouched.load(saved);
        // Loading the saved tag restores 100 - 30 = 70 and the infinite-mana flag.
        assertEquals(70.0, ManaManager.of(untouched).getCurrentMana());
        assertTrue(ManaManager.of(untouched).isInfiniteMana());
    }

    @Test
    void carriedOverOnCloneAndResetOnDeath() {
        ManaManager.of(host.player).spend(150.0);
        // Back from the End: everything is kept, the debt too.
        ServerPlayer returned = host.server.getPlayerList().respawn(host.player, true, Entity.RemovalReason.CHANGED_DIMENSION);
        // The return from the End (keepAll true, CHANGED_DIMENSION) keeps the -50.
        assertEquals(-50.0, ManaManager.of(returned).getCurrentMana());
        // A respawn after death starts from a full pool.
        ServerPlayer respawned = host.server.getPlayerList().respawn(returned, false, Entity.RemovalReason.KILLED);
        assertEquals(100.0, ManaManager.of(respawned).getCurrentMana());
        host.tick(1);
        // The first sync to the respawned player already shows the full pool.
        assertEquals(100.0, syncs(respawned).get(0).currentMana());

        ManaManager.of(respawned).spend(120.0);
        respawned.hurt(respawned.damageSources().generic(), 1000.0F);
        // The pool is refilled at death itself, before any respawn: -20 goes back to 100.
        assertEquals(100.0, ManaManager.of(respawned).getCurrentMana());
    }
}
