package dev.solbevan.mo_mana.ground;

/**
 * Weather hanging over a ground field. The ordinal goes on the wire, so the order is fixed.
 */
public enum CloudType {
    DOWNPOUR(0x5E6878, 0.85F, GroundEffectType.WET),
    BLIZZARD(0xE2ECF4, 0.8F, GroundEffectType.FROZEN);

    private final int color;
    private final float alpha;
    private final GroundEffectType ground;

    CloudType(int color, float alpha, GroundEffectType ground) {
        this.color = color;
        this.alpha = alpha;
        this.ground = ground;
    }

    /** 0xRRGGBB of the cloud body. */
    public int color() {
        return color;
    }

    /** The cloud's full opacity. */
    public float alpha() {
        return alpha;
    }

    /** What the cloud lays on the floor beneath it. */
    public GroundEffectType ground() {
        return ground;
    }
}
