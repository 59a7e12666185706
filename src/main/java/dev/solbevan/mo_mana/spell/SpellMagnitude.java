package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * How strong a cast is along each axis. At spell power 1 and tier I a spell covers an area of 3,
 * with damage, force and duration of 1; the tier grows every axis, and a family's emphasised axis
 * grows faster than the rest.
 */
public record SpellMagnitude(double area, double damage, double force, double duration) {

    /** The axes a family may emphasise across tiers. */
    public enum Axis {
        AREA,
        DAMAGE,
        FORCE,
        DURATION
    }

    private static final double BASE_AREA = 3.0;

    /** The caster's magnitude, from its spell power for the family. */
    public static SpellMagnitude of(LivingEntity caster, ManaManipulation manipulation, ManipulationTier tier) {
        return of(SpellPower.scale(caster, manipulation), manipulation, tier);
    }

    /** The magnitude at a given spell power, grown by the family's whole rune at the tier. */
    public static SpellMagnitude of(double power, ManaManipulation manipulation, ManipulationTier tier) {
        RuneDefinition whole = RuneDefinitionRegistry.forManipulation(manipulation);
        double growth = whole != null ? whole.outputMultiplier(tier) : tier.magnitudeGrowth();
        return grown(growth, manipulation.tierEmphasis()).scaled(power);
    }

    /** The magnitude whose {@link #damage()} is the given value. */
    public static SpellMagnitude fromDamage(double damage, ManaManipulation manipulation, ManipulationTier tier) {
        SpellMagnitude unit = of(1.0, manipulation, tier);
        return unit.scaled(damage / unit.damage());
    }

    /** The magnitude at spell power 1, every axis grown evenly by the tier. */
    public static SpellMagnitude unit(ManipulationTier tier) {
        return grown(tier.magnitudeGrowth(), null);
    }

    public SpellMagnitude scaled(double power) {
        return new SpellMagnitude(area * power, damage * power, force * power, duration * power);
    }

    private static SpellMagnitude grown(double growth, @Nullable Axis emphasis) {
        return new SpellMagnitude(BASE_AREA * grow(growth, Axis.AREA, emphasis), grow(growth, Axis.DAMAGE, emphasis),
                grow(growth, Axis.FORCE, emphasis), grow(growth, Axis.DURATION, emphasis));
    }

    private static double grow(double growth, Axis axis, @Nullable Axis emphasis) {
        // The emphasised axis grows by growth^1.5 and the others by growth^0.75.
        return Math.pow(growth, emphasis == null ? 1.0 : axis == emphasis ? 1.5 : 0.75);
    }
}
