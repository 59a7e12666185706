package dev.solbevan.mo_mana.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.world.LevelFixture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AfflictionsTest extends LevelFixture {
    private static final ResourceLocation PROJECT = ManaManipulations.PROJECT.id();

    /** Job 20: a Project nova afflicts; the affliction stings each tick cycle, is saved and loaded, and runs out. */
    @Test
    void spellAfflictionTicksSavesAndRunsOut() {
        ArmorStand stand = stand(2.5, 0.5);
        host.command("/mo_mana cast project nova 15");
        ManaAfflicted afflicted = (ManaAfflicted) stand;
        assertTrue(afflicted.mo_mana$hasAffliction(PROJECT));

        CompoundTag saved = stand.saveWithoutId(new CompoundTag());
        ArmorStand loaded = new ArmorStand(EntityType.ARMOR_STAND, level);
        loaded.load(saved);
        assertEquals(afflicted.mo_mana$afflictionStrength(PROJECT), ((ManaAfflicted) loaded).mo_mana$afflictionStrength(PROJECT));

        float hurt = stand.getHealth();
        host.tick(21);
        assertTrue(stand.getHealth() < hurt, "the lash stings");
        host.tick(300);
        assertFalse(afflicted.mo_mana$hasAffliction(PROJECT));
        assertFalse(stand.saveWithoutId(new CompoundTag()).contains("MoManaAfflictions"));
    }

    /** A new affliction never weakens or shortens the one in place. */
    @Test
    void afflictionsOnlyGrow() {
        ArmorStand stand = stand(3.5, 3.5);
        ManaAfflictions.apply(stand, PROJECT, 100, 2);
        ManaAfflictions.apply(stand, PROJECT, 5, 0);
        host.tick(10);
        assertEquals(2, ((ManaAfflicted) stand).mo_mana$afflictionStrength(PROJECT));
        assertTrue(((ManaAfflicted) stand).mo_mana$hasAffliction(PROJECT));
    }

    /** The family effects each tick: Liquefy douses, Condense caps a rise, Ignite keeps burning. */
    @Test
    void familyAfflictionsActEachTick() {
        ArmorStand soaked = stand(3.5, 3.5);
        soaked.igniteForTicks(100);
        ManaAfflictions.apply(soaked, ManaManipulations.LIQUEFY.id(), 40, 0);
        ArmorStand crushed = stand(-3.5, 3.5);
        crushed.setDeltaMovement(0.0, 1.0, 0.0);
        ManaAfflictions.apply(crushed, ManaManipulations.CONDENSE.id(), 40, 0);
        ArmorStand burning = stand(3.5, -3.5);
        ManaAfflictions.apply(burning, ManaManipulations.IGNITE.id(), 40, 0);
        host.tick(10);
        assertEquals(0, soaked.getRemainingFireTicks());
        assertTrue(crushed.getDeltaMovement().y <= 0.08);
        assertTrue(burning.getRemainingFireTicks() > 0);
    }

    /** Job 20: a Mobilize blow marks a slam; hitting a wall at speed hurts once, the slam then spent. */
    @Test
    void mobilizeSlamHurtsOnTheWall() {
        ArmorStand stand = stand(2.5, 0.5);
        host.command("/mo_mana cast mobilize nova 60");
        host.tick(1);
        stand.horizontalCollision = true;
        host.tick(1);
        float after = stand.getHealth();
        assertTrue(after < stand.getMaxHealth(), "the slam hurts");
        stand.setDeltaMovement(new Vec3(2.0, 0.0, 0.0));
        host.tick(30);
        assertEquals(after, stand.getHealth(), "one impact spends the slam");
        assertFalse(told("synergy.mo_mana.shatter"));
    }

    /** A slam marked on frozen ground is the Shatter synergy: announced to the caster when it lands. */
    @Test
    void slamOffFrozenGroundShatters() {
        host.command("/mo_mana cast extract nova 40");
        host.tick(3);
        ArmorStand stand = stand(2.5, 0.5);
        host.command("/mo_mana cast mobilize nova 60");
        host.tick(1);
        stand.horizontalCollision = true;
        host.tick(1);
        assertTrue(told("synergy.mo_mana.shatter"));
    }

    /** A Shatter slam that runs out unspent leaves no multiplier behind for the next, plain slam. */
    @Test
    void expiredShatterSlamLeavesTheNextPlain() {
        host.command("/mo_mana cast extract nova 40");
        host.tick(3);
        ArmorStand stand = stand(2.5, 0.5);
        host.command("/mo_mana cast mobilize nova 60");
        host.tick(MoManaConfig.get().scaling.slamWindowTicks + 1);
        MomentumSlams.mark(stand, 5, host.player, 1.0);
        stand.setDeltaMovement(new Vec3(2.0, 0.0, 0.0));
        host.tick(1);
        float before = stand.getHealth();
        stand.horizontalCollision = true;
        host.tick(1);
        assertTrue(stand.getHealth() < before, "the plain slam hurts");
        assertFalse(told("synergy.mo_mana.shatter"));
    }

    /** Job 20: the Liquefy second stroke does no direct harm, but its target then drowns in pulses. */
    @Test
    void liquefyStrokeDrownsInPulses() {
        ArmorStand stand = stand(0.5, 4.5);
        host.command("/mo_mana cast liquefy_b");
        host.tick(5);
        float before = stand.getHealth();
        assertEquals(stand.getMaxHealth(), before, "Liquefy deals no direct damage");
        host.tick(40);
        assertTrue(stand.getHealth() < before, "magical drowning");
    }
}
