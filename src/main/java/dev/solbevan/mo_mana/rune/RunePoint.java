package dev.solbevan.mo_mana.rune;

/** One vertex of a rune glyph, in cell space: both axes run from -0.5 to 0.5, y pointing down. */
public record RunePoint(double x, double y) {

    /** The point {@code t} of the way from this one to {@code other}. */
    public RunePoint lerp(RunePoint other, double t) {
        return new RunePoint(x + (other.x - x) * t, y + (other.y - y) * t);
    }
}
