/*
 * Checks that server state reaches the client's holders: mana, rune knowledge and tattoos on join
 * and after commands, and the tattoo glow mark. It also checks that a config value changed while
 * connected is rolled back on leaving. Last, server-side expiries of a composition session and of
 * a held spell must clear the client's copies. Commands and direct edits act on host.player, the
 * server's player, while me() and the Client* holders read the client's side.
 */
package dev.solbevan.mo_mana.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.network.CompositionCancelledS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinitions;

import org.junit.jupiter.api.Test;

/** Job 31: what the server sends lands in the client's state. */
class ClientStateTest extends ClientTest {

    @Test
    void joinAndChangesSyncManaKnowledgeAndTattoos() {
        // ClientTest's join ticks once, so these values come from the join sync alone.
        assertEquals(ManaManager.of(host.player).getMaxMana(), ClientManaState.get().maxMana());
        assertTrue(ClientRuneKnowledge.knows(RuneDefinitions.PROJECT_A));
        assertFalse(ClientRuneKnowledge.knows(RuneDefinitions.IGNITE));

        host.command("/mo_mana runes unlock @s ignite");
        host.command("/mo_mana infinite @s true");
        Tattoos.of(host.player).add(TattooType.ATTUNEMENT);
        // One tick carries the rune unlock, the infinite flag and the new tattoo to the client.
        host.tick(1);
        assertTrue(ClientRuneKnowledge.knows(RuneDefinitions.IGNITE));
        assertTrue(ClientManaState.get().infinite());
        assertEquals(1, Tattoos.of(me()).count(TattooType.ATTUNEMENT));
        assertEquals(Tattoos.of(host.player).capacity(), Tattoos.of(me()).capacity());
        assertTrue(ClientTattooGlow.isMarked(me().getId()));

        // Turning off showOwnTattoos clears the glow mark that the tattoo set above.
        host.command("/mo_mana showOwnTattoos false");
        host.tick(1);
        assertFalse(ClientTattooGlow.isMarked(me().getId()));
    }

    @Test
    void theServersConfigIsInForceUntilLeaving() {
        int own = MoManaConfig.get().casting.chargeTicks;
        MoManaConfig.get().casting.chargeTicks = own + 7;
        host.stop();
        assertEquals(own, MoManaConfig.get().casting.chargeTicks, "leaving restores this side's own settings");
        // Restarting leaves a running host for the stop in ClientTest's leave().
        host.start(true);
    }

    @Test
    void expiriesOnTheServerReachTheClient() {
        press(MoManaKeybinds.COMPOSE);
        int session = ClientCastingManager.activeCast().sessionId();
        // The cancel names the session before the open one, so it must not close it.
        NetworkManager.sendToPlayer(host.player, new CompositionCancelledS2CPayload(session - 1));
        assertTrue(ClientCastingManager.isComposing(), "a cancel for an older session is ignored");

        MoManaConfig.Casting casting = MoManaConfig.get().casting;
        long allowed = casting.maxCastDurationMs;
        // A negative limit makes the open session time out on the server's next tick.
        casting.maxCastDurationMs = -1L;
        host.tick(1);
        assertFalse(ClientCastingManager.isComposing(), "the server's time-out closed it here too");
        // The limit is restored so the preparation below is not refused as expired.
        casting.maxCastDurationMs = allowed;

        // A five-tick lifetime, then ten ticks, is well past the point where the held spell
        // disperses.
        casting.preparedSpellLifetimeTicks = 5;
        prepare(RuneDefinitions.PROJECT_A);
        assertTrue(ClientPreparedSpell.isPresent());
        host.tick(10);
        assertFalse(ClientPreparedSpell.isPresent(), "the dispersed spell left the client's hand");
    }
}
