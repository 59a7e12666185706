package dev.solbevan.mo_mana.runespell;

import org.jetbrains.annotations.Nullable;

/**
 * What a family's first stroke lays as a Rune Spell: how long it rides a host, how long it lasts,
 * its bubble's radius and height, and whether it touches its own caster.
 */
public enum RuneKind {
    /** Rides its host, then bursts. */
    FLAME("ignite", 60, 100, 2.5, 2.5, false),
    /** A cold that freezes harder with every pulse. */
    FROSTBITE("extract", 0, 140, 3.0, 2.5, false),
    /** Shocks whoever stands in it, then discharges. */
    STATIC("destabilize", 0, 100, 3.0, 3.0, false),
    /** A sinking pool that slows and pins. */
    VORTEX("liquefy", 0, 120, 3.5, 2.0, false),
    /** Pins bodies down, then slams the airborne. */
    GRAVITY("condense", 0, 100, 3.0, 4.0, false),
    /** Lofts each body once; the caster can ride it too. */
    UPDRAFT("mobilize", 0, 80, 2.5, 2.0, true),
    /** A wall nobody inside may cross. */
    PRISON("project", 0, 160, 3.5, 3.0, false);

    private final String family;
    private final int followTicks;
    private final int lifetimeTicks;
    private final double radius;
    private final double reach;
    private final boolean affectsCaster;

    RuneKind(String family, int followTicks, int lifetimeTicks, double radius, double reach, boolean affectsCaster) {
        this.family = family;
        this.followTicks = followTicks;
        this.lifetimeTicks = lifetimeTicks;
        this.radius = radius;
        this.reach = reach;
        this.affectsCaster = affectsCaster;
    }

    /** The kind a family lays, by the family's id path; null for a family without one. */
    @Nullable
    public static RuneKind forFamily(String familyPath) {
        for (RuneKind kind : values()) {
            if (kind.family.equals(familyPath)) {
                return kind;
            }
        }
        return null;
    }

    public static RuneKind byOrdinal(int ordinal) {
        return values()[ordinal];
    }

    public int followTicks() {
        return followTicks;
    }

    public int lifetimeTicks() {
        return lifetimeTicks;
    }

    public double radius() {
        return radius;
    }

    /** How far above the rune its bubble reaches. */
    public double reach() {
        return reach;
    }

    public boolean affectsCaster() {
        return affectsCaster;
    }
}
