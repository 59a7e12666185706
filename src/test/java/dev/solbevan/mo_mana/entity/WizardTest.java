/*
 * Tests wizard mobs in the shared level: the helper spawns one with its spawn gear, and each test
 * drives it by setting a target and running ticks. The tests then read the pose and release
 * payloads sent for the wizard's id, its mana and its distance from the player. The last test
 * kills wizards with novas cast by command and checks the player's Ignite rune progress, which
 * counts a death only once the ignite_b stroke is unlocked.
 */
package dev.solbevan.mo_mana.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.item.ManaweaveArmorItem;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.network.CastReleaseS2CPayload;
import dev.solbevan.mo_mana.network.CastingPoseS2CPayload;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.world.LevelFixture;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;

import org.junit.jupiter.api.Test;

class WizardTest extends LevelFixture {

    /**
     * finalizeSpawn runs before addFreshEntity, so the spawn-time equipment (the chest armour the
     * first test checks) is already worn when the wizard joins the level; yaw 180 turns it toward
     * negative z.
     */
    private WizardEntity wizard(double x, double z) {
        WizardEntity wizard = new WizardEntity(ModEntities.WIZARD.get(), level);
        wizard.moveTo(x, 1.0, z, 180.0F, 0.0F);
        wizard.finalizeSpawn(level, new DifficultyInstance(), MobSpawnType.SPAWN_EGG, null);
        level.addFreshEntity(wizard);
        return wizard;
    }

    /** Job 23: a spawned wizard dresses in its school, winds up with a pose at its target, then casts, paying mana. */
    @Test
    void wizardWindsUpAndCastsAtItsTarget() {
        WizardEntity wizard = wizard(0.5, 8.5);
        assertTrue(wizard.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof ManaweaveArmorItem);
        wizard.setTarget(host.player);
        // Five ticks are enough for a pose payload for this wizard but not for a release. The
        // later 25 ticks (30 in all) let the wind-up finish.
        host.tick(5);
        assertTrue(sent(CastingPoseS2CPayload.class).stream().anyMatch(p -> p.playerId() == wizard.getId()));
        assertTrue(sent(CastReleaseS2CPayload.class).isEmpty(), "still winding up");
        host.tick(25);
        assertTrue(sent(CastReleaseS2CPayload.class).stream().anyMatch(p -> p.playerId() == wizard.getId()));
        // Mana below max after the release shows the cast was paid for, not free.
        assertTrue(ManaManager.of(wizard).getCurrentMana() < ManaManager.of(wizard).getMaxMana());
    }

    /** A wizard short of mana waits to cast and backs off past blast range to recover. */
    @Test
    void drainedWizardStandsOff() {
        WizardEntity wizard = wizard(0.5, 2.5);
        ManaManager.of(wizard).setCurrentMana(0.0);
        wizard.setTarget(host.player);
        host.tick(20);
        assertFalse(sent(CastingPoseS2CPayload.class).stream().anyMatch(p -> p.playerId() == wizard.getId()),
                "no wind-up while it cannot reach tier I");
        // After 60 ticks in all it must stand more than 12 blocks away, the distance the test
        // treats as outside blast range.
        host.tick(40);
        assertTrue(wizard.distanceTo(host.player) > 12.0, "it backed off past blast range");
    }

    /** Job 23: a wizard killed by a family's spell counts toward its whole rune, once the second stroke is known. */
    @Test
    void wizardDeathsCountForStrokeC() {
        WizardEntity first = wizard(2.5, 0.5);
        first.setHealth(1.0F);
        // The nova kills the wizard left at 1 health, but the player lacks the second stroke, so
        // the death is only announced with wizard_needs_b and the count stays 0.
        host.command("/mo_mana cast ignite nova 15");
        assertFalse(first.isAlive());
        assertTrue(told("message.mo_mana.wizard_needs_b"));
        assertEquals(0, RuneKnowledgeManager.of(host.player).progress(ManaManipulations.IGNITE).wizardDeaths());

        // Once ignite_b is unlocked, the same kind of kill raises wizardDeaths from 0 to 1 and
        // sends the progress message.
        host.command("/mo_mana runes unlock @s ignite_b");
        WizardEntity second = wizard(0.5, 2.5);
        second.setHealth(1.0F);
        host.command("/mo_mana cast ignite nova 15");
        assertEquals(1, RuneKnowledgeManager.of(host.player).progress(ManaManipulations.IGNITE).wizardDeaths());
        assertTrue(told("message.mo_mana.wizard_progress"));
    }
}
