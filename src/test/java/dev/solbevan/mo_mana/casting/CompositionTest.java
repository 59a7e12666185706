/*
 * Drives the server side of composing through client-to-server payloads, then checks the last
 * payload of each kind the player received, the translation keys of its messages and
 * ServerCastingManager's state. The tests walk one full begin, progress and prepare round, then
 * refused preparations, the hand plus its five-slot queue, cancelling, and the two expiries: the
 * held spell's lifetime and the session's duration. send, last, sent, keys, compose, player and
 * host come from CastingHost. Clearing player.sent limits later keys() checks to the steps after
 * it. Some tests change shared MoManaConfig values in place.
 */
package dev.solbevan.mo_mana.casting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.BeginCompositionC2SPayload;
import dev.solbevan.mo_mana.network.CancelCompositionC2SPayload;
import dev.solbevan.mo_mana.network.CastFeedbackS2CPayload;
import dev.solbevan.mo_mana.network.CastingPoseS2CPayload;
import dev.solbevan.mo_mana.network.CompositionCancelledS2CPayload;
import dev.solbevan.mo_mana.network.CompositionProgressC2SPayload;
import dev.solbevan.mo_mana.network.PrepareSpellC2SPayload;
import dev.solbevan.mo_mana.network.PreparedSpellS2CPayload;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 10: composing a spell through the composition payloads, the held queue and the expiries. */
class CompositionTest extends CastingHost {

    @Test
    void composedSpellIsHeldWithPoseAndFeedback() {
        // The session id 7 comes back as the pose's seed, and the first pose reports the
        // manipulation-drawing stage.
        send(new BeginCompositionC2SPayload(7, false));
        CastingPoseS2CPayload drawing = last(CastingPoseS2CPayload.class);
        assertEquals(CastStage.DRAWING_MANIPULATION.ordinal(), drawing.stage());
        assertEquals(7L, drawing.seed());

        // The mirrored progress carries the session's id; an out-of-range tier is clamped to III.
        send(new CompositionProgressC2SPayload(CastStage.DRAWING_FORM.ordinal(), MoMana.id("ignite"), 9));
        CastingPoseS2CPayload progress = last(CastingPoseS2CPayload.class);
        assertEquals(CastStage.DRAWING_FORM.ordinal(), progress.stage());
        assertEquals(MoMana.id("ignite"), progress.rune());
        assertEquals(2, progress.tier());
        assertEquals(7L, progress.seed());
        // An idle stage is not a drawing stage and is ignored.
        int poses = sent(CastingPoseS2CPayload.class).size();
        send(new CompositionProgressC2SPayload(CastStage.IDLE.ordinal(), null, 0));
        assertEquals(poses, sent(CastingPoseS2CPayload.class).size());

        // The preparation reuses session 7; the reply carries the mana as 40.0 with no tier and
        // zeros for the recast chain and the queue.
        send(new PrepareSpellC2SPayload(7, MoMana.id("ignite"), MoMana.id("nova"), 40));
        assertEquals(new PreparedSpellS2CPayload(MoMana.id("ignite"), MoMana.id("nova"), 40.0, null, 0, 0),
                last(PreparedSpellS2CPayload.class));
        // Kind 3 goes with a successful preparation; the next test shows kind 1 for refusals.
        assertEquals(3, last(CastFeedbackS2CPayload.class).kind());
        CastingPoseS2CPayload held = last(CastingPoseS2CPayload.class);
        // Once the spell is held, the pose drops back to the idle stage with holding set.
        assertTrue(held.holding());
        assertEquals(CastStage.IDLE.ordinal(), held.stage());
        // 40 of 100 max mana reaches tier II (30%).
        assertEquals(1, held.tier());
        assertEquals(List.of("message.mo_mana.spell_prepared"), keys());
        assertNotNull(ServerCastingManager.preparedSpell(player));
    }

    @Test
    void preparationRejectsBadRequests() {
        // A stale session id is rejected and leaves the open session alone.
        send(new BeginCompositionC2SPayload(1, false));
        // Id 2 does not match the open session 1, so it gets no_active_composition, and session 1
        // is still composing afterwards.
        send(new PrepareSpellC2SPayload(2, MoMana.id("ignite"), MoMana.id("nova"), 40));
        assertTrue(ServerCastingManager.isComposing(player));
        send(new PrepareSpellC2SPayload(1, MoMana.id("nonsense"), MoMana.id("nova"), 40));
        // The hidden rune form cannot be drawn; NaN and negative mana are refused.
        compose(3, false, "ignite", "rune", 40);
        compose(4, false, "ignite", "nova", Double.NaN);
        compose(5, false, "ignite", "nova", -1);
        // Each of the five refused requests adds exactly one key, in the order they were sent.
        assertEquals(List.of("message.mo_mana.no_active_composition", "message.mo_mana.rejected.unknown_manipulation",
                "message.mo_mana.rejected.unknown_form", "message.mo_mana.rejected.invalid_mana",
                "message.mo_mana.rejected.invalid_mana"), keys());
        assertTrue(sent(CastFeedbackS2CPayload.class).stream().allMatch(f -> f.kind() == 1));

        // A rune the player does not know is refused.
        host.command("/mo_mana runes lock @s ignite");
        // Clearing drops the lock command's own messages, so only the next composition's key is
        // checked.
        player.sent.clear();
        compose(6, false, "ignite", "nova", 40);
        assertEquals(List.of("message.mo_mana.rune_unknown"), keys());
        assertNull(ServerCastingManager.preparedSpell(player));
    }

    @Test
    void queueHoldsFiveBehindTheHand() {
        // Queueing into an empty hand fills the hand; 0 mana is lifted to tier I's threshold (10% of 100).
        compose(1, true, "ignite", "nova", 0);
        assertEquals(new PreparedSpellS2CPayload(MoMana.id("ignite"), MoMana.id("nova"), 10.0, null, 0, 0),
                last(PreparedSpellS2CPayload.class));
        player.sent.clear();
        // A full hand refuses an ordinary composition.
        send(new BeginCompositionC2SPayload(2, false));
        // The ordinary begin is refused with a cancel that names its own session id, 2.
        assertEquals(new CompositionCancelledS2CPayload(2), last(CompositionCancelledS2CPayload.class));
        // Each queueing composition takes its own session id, 10 to 14, and goes behind the held
        // spell.
        for (int i = 0; i < 5; i++) {
            compose(10 + i, true, "extract", "blast", 40);
        }
        assertEquals(5, last(PreparedSpellS2CPayload.class).queuedCount());
        // A sixth queueing begin finds the queue full and is cancelled under its id, 20.
        send(new BeginCompositionC2SPayload(20, true));
        assertEquals(new CompositionCancelledS2CPayload(20), last(CompositionCancelledS2CPayload.class));
        // The sent list was cleared before the refused begin, so its spell_holding comes first,
        // then the first queued spell's key, and queue_full comes last.
        List<String> keys = keys();
        assertEquals("message.mo_mana.spell_holding", keys.get(0));
        assertEquals("message.mo_mana.spell_queued", keys.get(1));
        assertEquals("message.mo_mana.queue_full", keys.get(keys.size() - 1));
    }

    @Test
    void cancelEndsTheSession() {
        send(new BeginCompositionC2SPayload(3, false));
        // The cancel payload carries no id, yet the reply names session 3.
        send(new CancelCompositionC2SPayload());
        assertEquals(new CompositionCancelledS2CPayload(3), last(CompositionCancelledS2CPayload.class));
        CastingPoseS2CPayload pose = last(CastingPoseS2CPayload.class);
        assertEquals(CastStage.IDLE.ordinal(), pose.stage());
        assertFalse(pose.holding());
        // Reusing id 3 after the cancel finds no session.
        send(new PrepareSpellC2SPayload(3, MoMana.id("ignite"), MoMana.id("nova"), 40));
        assertEquals(List.of("message.mo_mana.no_active_composition"), keys());
    }

    @Test
    void compositionsAndHeldSpellsExpire() {
        compose(1, false, "ignite", "nova", 40);
        // The lifetime is read from the config, so the two tick counts below follow whatever it is
        // set to.
        int lifetime = MoManaConfig.get().casting.preparedSpellLifetimeTicks;
        host.tick(lifetime - 1);
        assertNotNull(ServerCastingManager.preparedSpell(player));
        player.sent.clear();
        // The final tick of the lifetime disperses the spell and sends the empty payload.
        host.tick(1);
        assertNull(ServerCastingManager.preparedSpell(player));
        assertEquals(PreparedSpellS2CPayload.EMPTY, last(PreparedSpellS2CPayload.class));
        assertEquals(List.of("message.mo_mana.spell_dispersed"), keys());

        // A session older than maxCastDurationMs is closed on the next tick.
        MoManaConfig.get().casting.maxCastDurationMs = -1;
        player.sent.clear();
        send(new BeginCompositionC2SPayload(2, false));
        host.tick(1);
        assertEquals(new CompositionCancelledS2CPayload(2), last(CompositionCancelledS2CPayload.class));
        assertFalse(ServerCastingManager.isComposing(player));
        // One that runs out before the sweep is refused when it is prepared.
        compose(3, false, "ignite", "nova", 40);
        assertEquals(List.of("message.mo_mana.composition_expired", "message.mo_mana.composition_expired"), keys());
        assertNull(ServerCastingManager.preparedSpell(player));
    }
}
