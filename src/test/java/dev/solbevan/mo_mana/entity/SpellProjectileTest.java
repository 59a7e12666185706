package dev.solbevan.mo_mana.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.world.LevelFixture;

import java.util.List;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SpellProjectileTest extends LevelFixture {

    private List<SpellProjectileEntity> bolts() {
        return level.getAllEntities().stream().filter(SpellProjectileEntity.class::isInstance)
                .map(SpellProjectileEntity.class::cast).toList();
    }

    private static boolean hurt(ArmorStand stand) {
        return stand.getHealth() < stand.getMaxHealth();
    }

    /** Job 22: a tier I Ignite bolt flies out along the look, strikes the body in its way, sets it alight and is gone. */
    @Test
    void boltFliesAndStrikes() {
        ArmorStand target = stand(0.5, 8.5);
        host.command("/mo_mana cast ignite projectile 15");
        SpellProjectileEntity bolt = bolts().get(0);
        double z = bolt.getZ();
        host.tick(1);
        assertTrue(bolt.getZ() > z, "it flies");
        host.tick(20);
        assertTrue(bolt.isRemoved());
        assertTrue(hurt(target));
        assertTrue(target.getRemainingFireTicks() > 0);
        assertEquals(Vec3.ZERO, target.getDeltaMovement(), "a tier I bolt does not explode");
    }

    /** A tier II Ignite bolt explodes where it lands, throwing what is near. */
    @Test
    void tierTwoIgniteBoltExplodes() {
        ArmorStand target = stand(0.5, 8.5);
        host.command("/mo_mana cast ignite projectile 40");
        host.tick(20);
        assertTrue(hurt(target));
        assertTrue(target.getDeltaMovement().lengthSqr() > 0.0, "the blast throws it");
    }

    /** Destabilize bolts leap on from the body they strike to the nearest other within reach. */
    @Test
    void destabilizeBoltChains() {
        ArmorStand first = stand(0.5, 8.5);
        ArmorStand next = stand(4.5, 10.5);
        ArmorStand far = stand(-9.5, 8.5);
        host.command("/mo_mana cast destabilize projectile 15");
        host.tick(20);
        assertTrue(hurt(first));
        assertTrue(hurt(next), "the chain leapt");
        assertFalse(hurt(far), "out of the chain's reach");
    }

    /** A tier II Extract bolt, aimed at the first body, pierces it and strikes the one behind, where it stops. */
    @Test
    void extractBoltPierces() {
        ArmorStand first = stand(0.5, 6.5);
        ArmorStand second = stand(0.5, 11.5);
        ArmorStand third = stand(0.5, 14.5);
        host.command("/mo_mana cast extract projectile 40");
        host.tick(20);
        assertTrue(hurt(first));
        assertTrue(hurt(second));
        assertFalse(hurt(third), "one pierce only");
    }

    /** A Condense spike impales and carries its target, is planted when its flight ends, and shatters when the pin ends. */
    @Test
    void condenseSpikeImpalesAndPins() {
        ArmorStand target = stand(0.5, 4.5);
        host.command("/mo_mana cast condense projectile 15");
        SpellProjectileEntity spike = bolts().get(0);
        host.tick(10);
        assertSame(spike, target.getVehicle());
        assertTrue(target.getZ() > 5.0, "carried along");
        host.tick(240);
        assertTrue(spike.isRemoved());
        assertFalse(target.isPassenger(), "freed when the pin ran out");
    }

    /** What a spike cannot carry, it lodges in: the bolt rides along in the body and pulses, then is spent. */
    @Test
    void condenseSpikeEmbedsInTheImmovable() {
        ArmorStand target = stand(0.5, 4.5);
        target.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
        host.command("/mo_mana cast condense projectile 15");
        SpellProjectileEntity bolt = bolts().get(0);
        host.tick(5);
        assertTrue(bolt.isEmbedded());
        assertFalse(target.isPassenger());
        float struck = target.getHealth();
        target.moveTo(3.5, 1.0, 3.5);
        host.tick(12);
        assertEquals(3.5, bolt.getX(), 0.5, "it moves with its host");
        assertTrue(target.getHealth() < struck, "it pulses");
        host.tick(10);
        assertTrue(bolt.isRemoved());
    }

    /** Job 22: a boulder flies, strikes its target and throws it, sprays shrapnel around, and is gone. */
    @Test
    void boulderStrikesAndShatters() {
        ArmorStand target = stand(0.5, 6.5);
        ArmorStand near = stand(2.0, 6.5);
        BoulderEntity boulder = new BoulderEntity(ModEntities.BOULDER.get(), level);
        boulder.setOwner(host.player);
        boulder.configure(1.0F, 6.0, 1.0, 3.0, 0.5F);
        boulder.moveTo(0.5, 1.8, 1.5);
        boulder.setDeltaMovement(0.0, 0.0, 1.0);
        level.addFreshEntity(boulder);
        host.tick(10);
        assertTrue(boulder.isRemoved());
        assertTrue(hurt(target));
        assertTrue(target.getDeltaMovement().z > 0.0, "thrown along the boulder's flight");
        assertTrue(hurt(near), "shrapnel");
    }

    /** A Crackling Lance hurts a body by its share of the strike: one 1.05 blocks off the bolt takes about 0.6 of the full blow. */
    @Test
    void cracklingLanceHurtsByShare() {
        ArmorStand onBolt = stand(0.5, 8.5);
        ArmorStand aside = stand(-0.34, 8.5);
        host.command("/mo_mana cast destabilize projectile 60");
        assertTrue(bolts().get(0).isCracklingLance());
        host.tick(3);
        double share = (aside.getMaxHealth() - aside.getHealth()) / (onBolt.getMaxHealth() - onBolt.getHealth());
        assertTrue(share > 0.55, "the share scales the blow once, not twice: " + share);
    }
}
