package dev.solbevan.mo_mana.manipulation;

/**
 * The committed mana each tier needs, as shares of the caster's maximum mana; a more efficient
 * caster reaches each tier with less.
 */
public record TierThresholds(double tierOne, double tierTwo, double tierThree) {
    private static final double ONE = 0.1;
    private static final double TWO = 0.3;
    private static final double THREE = 0.6;

    public static TierThresholds of(double maxMana, double efficiency) {
        double scale = Math.max(0.0, maxMana) / (efficiency > 0.0 ? efficiency : 1.0);
        return new TierThresholds(scale * ONE, scale * TWO, scale * THREE);
    }

    public ManipulationTier tierFor(double committed) {
        if (committed >= tierThree) return ManipulationTier.III;
        if (committed >= tierTwo) return ManipulationTier.II;
        return ManipulationTier.I;
    }

    /** The mana lifted to at least tier I's threshold. */
    public double atLeastMinimum(double mana) {
        return Math.max(tierOne, mana);
    }
}
