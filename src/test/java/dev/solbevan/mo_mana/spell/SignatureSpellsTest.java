package dev.solbevan.mo_mana.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.casting.CastingHost;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.junit.jupiter.api.Test;

/** Job 14: the rune+form routes of SignatureSpells replace the plain form. */
class SignatureSpellsTest extends CastingHost {

    /** The spell projectiles in the level, removed so the next cast counts afresh. */
    private List<SpellProjectileEntity> launched() {
        List<SpellProjectileEntity> all = player.level().getEntitiesOfClass(SpellProjectileEntity.class,
                player.getBoundingBox().inflate(256.0), e -> true);
        all.forEach(e -> e.discard());
        return all;
    }

    @Test
    void projectRuneProjectilesAreMissilesAndAnnihilators() {
        // A plain projectile (ignite, tier I) is one bolt.
        compose(1, false, "ignite", "projectile", 20);
        chargeAndRelease();
        assertEquals(1, launched().size());

        // Project at tier I: a volley of magic missiles, with its advancement.
        compose(2, false, "project", "projectile", 20);
        chargeAndRelease();
        assertTrue(launched().size() >= 2);
        assertTrue(player.getAdvancements().getOrStartProgress(
                player.server.getAdvancements().get(dev.solbevan.mo_mana.MoMana.id("magic_missile"))).isDone());

        // Project at tier III: the annihilator.
        compose(3, false, "project", "projectile", 60);
        chargeAndRelease();
        List<SpellProjectileEntity> beam = launched();
        assertEquals(1, beam.size());
        assertTrue(beam.get(0).isAnnihilator());
    }

    @Test
    void igniteTierThreeBlastIsAMeteor() {
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, player.level());
        stand.setPos(0.5, player.getY(), 8.5);
        player.level().addFreshEntity(stand);
        compose(1, false, "ignite", "blast", 60);
        chargeAndRelease();
        // The meteor falls from high above the aim instead of the blast going off there.
        List<SpellProjectileEntity> meteor = launched();
        assertEquals(1, meteor.size());
        assertTrue(meteor.get(0).isMeteor());
        assertTrue(meteor.get(0).getY() >= stand.getY() + 22.0);
        assertFalse(stand.getHealth() < stand.getMaxHealth());
    }
}
