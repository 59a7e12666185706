package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.config.MoManaConfig;

/** Turns magnitudes into game numbers: blocks, blocks per tick, hearts and ticks. */
public final class SpellScaling {
    private SpellScaling() {
    }

    /** A radius in blocks. */
    public static double radius(double area, double multiplier) {
        return Math.max(0.0, area * multiplier);
    }

    /** Launch speed in blocks per tick: force 1 flies at 1.35, capped at 4. */
    public static double projectileSpeed(double force) {
        return Math.min(4.0, 0.9 + 0.45 * Math.max(0.0, force));
    }

    /** Damage in health points: power 1 deals 4. */
    public static double damage(double power, double multiplier) {
        return 4.0 * power * multiplier;
    }

    /** Knockback strength: force 1 pushes 0.4. */
    public static double knockback(double force, double multiplier) {
        return 0.4 * force * multiplier;
    }

    /** An effect's duration in ticks: duration 1 lasts three seconds. */
    public static int effectDurationTicks(double duration, double multiplier) {
        return (int) Math.round(60.0 * duration * multiplier);
    }

    /** The amplifier an affliction lands with: 0 up to damage 2, one more per damage point above. */
    public static int afflictionAmplifier(SpellMagnitude magnitude, double intensity) {
        return Math.max(0, Math.min(4, (int) Math.floor(magnitude.damage() * intensity) - 1));
    }

    /** A momentum slam's damage for the speed it struck at, capped by the config. */
    public static double slamDamage(double speed) {
        return Math.min(MoManaConfig.get().scaling.maxSlamDamage, Math.max(0.0, speed - 0.5) * 10.0);
    }

    /** A summon's attack damage at a power. */
    public static double summonSwing(double power, double multiplier) {
        return (2.0 + 1.5 * power) * multiplier;
    }
}
