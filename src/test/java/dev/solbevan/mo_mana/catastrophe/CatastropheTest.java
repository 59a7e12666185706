package dev.solbevan.mo_mana.catastrophe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.casting.CastingHost;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.network.CastCircleFlashS2CPayload;
import dev.solbevan.mo_mana.network.CastFeedbackS2CPayload;
import dev.solbevan.mo_mana.network.CastReleaseS2CPayload;
import dev.solbevan.mo_mana.network.CatastropheS2CPayload;

import org.junit.jupiter.api.Test;

/** Job 13: a cast into mana debt rolls a backfire from its family's table. */
class CatastropheTest extends CastingHost {

    /** Any effective severity above the floor then strikes for certain. */
    private static void certainBackfire() {
        MoManaConfig.get().catastrophe.curveScale = 1e-9;
        MoManaConfig.get().catastrophe.maxChance = 1.0;
    }

    @Test
    void castIntoDebtBackfires() {
        certainBackfire();
        // 150 = the 100 mana plus the whole 50 debt.
        compose(1, false, "ignite", "nova", 150);
        chargeAndRelease();
        assertEquals(-50.0, ManaManager.of(player).getCurrentMana(), 1e-6);
        CatastropheS2CPayload catastrophe = last(CatastropheS2CPayload.class);
        assertTrue(catastrophe != null && catastrophe.strength() > 0.0F, String.valueOf(catastrophe));
        assertEquals(2, last(CastFeedbackS2CPayload.class).kind());
        assertTrue(last(CastReleaseS2CPayload.class).catastrophe());
        assertTrue(last(CastCircleFlashS2CPayload.class).catastrophe());
        // Every backfire of the ignite table sets the caster alight.
        assertTrue(player.isOnFire());
    }

    @Test
    void noBackfireBelowTheSeverityFloorOrWhenDisabled() {
        certainBackfire();
        // 1 below zero at tier III: severity 0.01 x 1.7 stays under the 0.05 floor.
        compose(1, false, "ignite", "nova", 101);
        chargeAndRelease();
        assertEquals(-1.0, ManaManager.of(player).getCurrentMana(), 1e-6);
        assertEquals(0, last(CastFeedbackS2CPayload.class).kind());

        MoManaConfig.get().catastrophe.enabled = false;
        compose(2, false, "ignite", "nova", 40);
        chargeAndRelease();
        assertEquals(-41.0, ManaManager.of(player).getCurrentMana(), 1e-6);
        assertEquals(0, last(CastFeedbackS2CPayload.class).kind());
        assertTrue(sent(CatastropheS2CPayload.class).isEmpty());
        assertFalse(player.isOnFire());
    }
}
