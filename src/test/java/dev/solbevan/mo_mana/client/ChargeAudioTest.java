/*
 * Checks the client's charging sounds. With a prepared spell, holding use plays the manipulation's
 * start sound, one hold loop and the ready chime, and releasing ends the loop. A
 * CastingPoseS2CPayload for another caster gives a hold loop that follows that entity and stops
 * when it is removed. playing() lists the active instances of one sound, so the checks catch both
 * a duplicate loop and a missing one.
 */
package dev.solbevan.mo_mana.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.entity.WizardEntity;
import dev.solbevan.mo_mana.network.CastingPoseS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.sound.ModSounds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** Job 34: the sounds of charging. */
class ChargeAudioTest extends ClientTest {

    /**
     * Instances are matched by sound location, not by object, so every active copy of the sound is
     * counted.
     */
    private static List<SoundInstance> playing(SoundEvent sound) {
        return mc().getSoundManager().playing().stream()
                .filter(instance -> instance.getLocation().equals(sound.getLocation())).toList();
    }

    @Test
    void chargingPlaysTheStartTheHoldLoopAndTheReadyChime() {
        prepare(RuneDefinitions.PROJECT_A);
        SoundEvent start = RuneDefinitions.PROJECT_A.manipulation().chargeStartSound();
        SoundEvent hold = RuneDefinitions.PROJECT_A.manipulation().chargeHoldSound();
        // With a spell prepared and nothing under the crosshair, holding use starts the charge on
        // the next tick.
        mc().options.keyUse.setDown(true);
        host.tick(1);
        assertEquals(1, playing(start).size());
        assertEquals(1, playing(hold).size());

        // Every location heard is gathered tick by tick, because a single look after the loop
        // could miss a short sound that started and ended in between.
        Set<ResourceLocation> heard = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            host.tick(1);
            mc().getSoundManager().playing().forEach(sound -> heard.add(sound.getLocation()));
        }
        assertTrue(heard.contains(ModSounds.UI_CHIME.getLocation()), "the charge is ready");
        // Still one instance after twelve ticks, so the loop is not restarted each tick.
        assertEquals(1, playing(hold).size(), "one loop, held on");

        mc().options.keyUse.setDown(false);
        host.tick(2);
        assertTrue(playing(hold).isEmpty(), "the loop ends with the charge");
    }

    @Test
    void anotherCastersLoopFollowsItAndEndsWithIt() {
        NetworkManager.sendToPlayer(host.player, new CastingPoseS2CPayload(9_999, 0, false, null, 0, 0L, true));
        assertTrue(playing(ModSounds.CHARGE_HOLD_MANA).isEmpty(), "no sound for an entity the client does not know");

        // The wizard is spawned and ticked once, so the client's level has the entity before the
        // pose naming its id arrives.
        WizardEntity wizard = ModEntities.WIZARD.get().create(host.server.overworld());
        wizard.setPos(3.0, 1.0, 3.0);
        host.server.overworld().addFreshEntity(wizard);
        host.tick(1);
        NetworkManager.sendToPlayer(host.player, new CastingPoseS2CPayload(wizard.getId(), 0, false, null, 0, 0L, true));
        // The move comes after the pose, so the position checks show the loop tracking the caster
        // rather than keeping its starting place.
        wizard.setPos(6.0, 1.0, -2.0);
        host.tick(1);
        SoundInstance loop = playing(ModSounds.CHARGE_HOLD_MANA).get(0);
        Entity seen = mc().level.getEntity(wizard.getId());
        // The loop is compared with the client's copy of the wizard, not the server's.
        assertEquals(List.of(seen.getX(), seen.getZ()), List.of(loop.getX(), loop.getZ()));
        assertEquals(6.0, loop.getX(), 0.5, "the loop moved with the caster");

        wizard.discard();
        host.tick(1);
        // The instance kept from before the discard is checked, since playing() alone would not
        // show which loop ended.
        assertFalse(mc().getSoundManager().isActive(loop));
    }
}
