package dev.solbevan.mo_mana.rune;

/**
 * How a rune is cast, fixed by its stroke: the first stroke is a quick cast with no choices, the
 * second a fixed-form projectile, and the whole rune is composed with drawn mana and form.
 */
public enum CastMode {
    QUICK(8.0),
    FIXED_FORM(15.0),
    COMPOSED(0.0);

    /** The least mana a composed spell commits. */
    private static final double COMPOSED_FLOOR = 1.0;

    private final double flatCost;

    CastMode(double flatCost) {
        this.flatCost = flatCost;
    }

    public static CastMode of(Stroke stroke) {
        return switch (stroke) {
            case A -> QUICK;
            case B -> FIXED_FORM;
            case C -> COMPOSED;
        };
    }

    /** The mana a stroke of this mode commits; composed spells commit what the caster chooses. */
    public double flatCost() {
        return flatCost;
    }

    public static double composedFloor() {
        return COMPOSED_FLOOR;
    }
}
