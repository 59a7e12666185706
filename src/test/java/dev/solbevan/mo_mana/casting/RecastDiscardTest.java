package dev.solbevan.mo_mana.casting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.CastFeedbackS2CPayload;
import dev.solbevan.mo_mana.network.DiscardSpellC2SPayload;
import dev.solbevan.mo_mana.network.PreparedSpellS2CPayload;
import dev.solbevan.mo_mana.network.RecastSpellC2SPayload;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 11: recasting the last composed spell and discarding the held one. */
class RecastDiscardTest extends CastingHost {

    @Test
    void recastRepeatsTheLastComposedSpellAtRisingCost() {
        compose(1, false, "ignite", "nova", 40);
        send(new DiscardSpellC2SPayload());
        // Recast is locked until its advancement is done (not done here).
        player.sent.clear();
        send(new RecastSpellC2SPayload(false));
        assertEquals(List.of("message.mo_mana.recast_unknown"), keys());

        MoManaConfig.get().progression.knowAllRunes = true;
        player.sent.clear();
        send(new RecastSpellC2SPayload(false));
        // The tier stays the one composed (II) while the cost rises by half the first commitment.
        assertEquals(new PreparedSpellS2CPayload(MoMana.id("ignite"), MoMana.id("nova"), 60.0, ManipulationTier.II, 1, 0),
                last(PreparedSpellS2CPayload.class));
        assertEquals(3, last(CastFeedbackS2CPayload.class).kind());
        assertEquals(List.of("message.mo_mana.spell_recast"), keys());

        // A full hand refuses an ordinary recast.
        send(new RecastSpellC2SPayload(false));
        for (double cost : new double[] {80, 100}) {
            send(new DiscardSpellC2SPayload());
            send(new RecastSpellC2SPayload(false));
            assertEquals(cost, last(PreparedSpellS2CPayload.class).committedMana());
        }
        assertEquals(3, last(PreparedSpellS2CPayload.class).recastChain());
        // The chain runs out after three recasts.
        send(new DiscardSpellC2SPayload());
        player.sent.clear();
        send(new RecastSpellC2SPayload(false));
        assertNull(ServerCastingManager.preparedSpell(player));
        MoManaConfig.get().casting.allowRecast = false;
        send(new RecastSpellC2SPayload(false));
        assertEquals(List.of("message.mo_mana.recast_exhausted", "message.mo_mana.recast_disabled"), keys());
    }

    @Test
    void recastNeedsARememberedSpellAndAnEmptyHand() {
        MoManaConfig.get().progression.knowAllRunes = true;
        send(new RecastSpellC2SPayload(false));
        compose(1, false, "ignite", "nova", 40);
        player.sent.clear();
        send(new RecastSpellC2SPayload(false));
        assertEquals(List.of("message.mo_mana.recast_holding"), keys());
        // A queueing recast goes behind the held spell.
        send(new RecastSpellC2SPayload(true));
        assertEquals(1, last(PreparedSpellS2CPayload.class).queuedCount());
        assertTrue(keys().contains("message.mo_mana.spell_queued"));
    }

    @Test
    void discardDropsOnlyTheHandSpell() {
        compose(1, false, "ignite", "nova", 40);
        compose(2, true, "extract", "blast", 40);
        player.sent.clear();
        send(new DiscardSpellC2SPayload());
        // The queued spell moves up into the hand.
        assertEquals(new PreparedSpellS2CPayload(MoMana.id("extract"), MoMana.id("blast"), 40.0, null, 0, 0),
                last(PreparedSpellS2CPayload.class));
        assertEquals(List.of("message.mo_mana.spell_discarded"), keys());
        send(new DiscardSpellC2SPayload());
        assertEquals(PreparedSpellS2CPayload.EMPTY, last(PreparedSpellS2CPayload.class));
        // An empty hand discards nothing and sends nothing.
        player.sent.clear();
        send(new DiscardSpellC2SPayload());
        assertTrue(player.sent.isEmpty());
    }
}
