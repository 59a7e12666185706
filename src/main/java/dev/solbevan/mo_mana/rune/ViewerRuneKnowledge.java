package dev.solbevan.mo_mana.rune;

import java.util.function.Predicate;

/**
 * What the viewing player knows, for code shared by both sides. The client binds its own
 * knowledge here; until then nothing is known.
 */
public final class ViewerRuneKnowledge {
    private static Predicate<RuneDefinition> lookup = rune -> false;

    private ViewerRuneKnowledge() {
    }

    public static void bind(Predicate<RuneDefinition> knows) {
        lookup = knows;
    }

    public static boolean knows(RuneDefinition rune) {
        return lookup.test(rune);
    }
}
