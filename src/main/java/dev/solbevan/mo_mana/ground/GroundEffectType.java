package dev.solbevan.mo_mana.ground;

/**
 * What a ground field lays on the floor. The ordinal goes on the wire, so the order is fixed.
 */
public enum GroundEffectType {
    WET(0.55F),
    /** Wet ground carrying a charge. */
    DESTABILIZED(0.7F),
    FROZEN(0.85F),
    BURNING(0.8F);

    private final float settledAlpha;

    GroundEffectType(float settledAlpha) {
        this.settledAlpha = settledAlpha;
    }

    /** The opacity a cell settles at once it has arrived. */
    public float settledAlpha() {
        return settledAlpha;
    }

    /** Water on the floor, charged or not: what conducts. */
    public boolean isWater() {
        return this == WET || this == DESTABILIZED;
    }
}
