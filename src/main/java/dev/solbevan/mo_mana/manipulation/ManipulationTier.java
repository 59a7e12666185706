package dev.solbevan.mo_mana.manipulation;

/**
 * How far a cast reaches: each tier grows the spell's magnitude, makes overdraw more unstable and
 * lightens the family's colour.
 */
public enum ManipulationTier {
    I("I", 1.0, 1.0, 0.0),
    II("II", 1.6, 1.3, 0.15),
    III("III", 2.4, 1.7, 0.3);

    private final String numeral;
    private final double magnitudeGrowth;
    private final double overdrawInstability;
    private final double lighten;

    ManipulationTier(String numeral, double magnitudeGrowth, double overdrawInstability, double lighten) {
        this.numeral = numeral;
        this.magnitudeGrowth = magnitudeGrowth;
        this.overdrawInstability = overdrawInstability;
        this.lighten = lighten;
    }

    public String numeral() {
        return numeral;
    }

    /** How much the tier multiplies a spell's magnitude. */
    public double magnitudeGrowth() {
        return magnitudeGrowth;
    }

    /** How much the tier amplifies the severity of a debt. */
    public double defaultOverdrawInstability() {
        return overdrawInstability;
    }

    /** The colour moved toward white by the tier's share. */
    public int tint(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        r += (int) ((255 - r) * lighten);
        g += (int) ((255 - g) * lighten);
        b += (int) ((255 - b) * lighten);
        return (r << 16) | (g << 8) | b;
    }
}
