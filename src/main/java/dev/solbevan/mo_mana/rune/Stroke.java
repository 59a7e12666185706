package dev.solbevan.mo_mana.rune;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * A stroke's place in its family: A and B are learned on the way, C is the whole rune.
 */
public enum Stroke {
    A,
    B,
    C;

    /** The stroke learned just before this one, or null for the first. */
    @Nullable
    public Stroke previous() {
        return ordinal() == 0 ? null : values()[ordinal() - 1];
    }

    /** The stroke learned just after this one, or null for the last. */
    @Nullable
    public Stroke next() {
        return ordinal() + 1 < values().length ? values()[ordinal() + 1] : null;
    }

    /** Only the whole rune ends its family. */
    public boolean isTerminal() {
        return this == C;
    }

    /**
     * The rune path of this stroke in a family: the family itself for the terminal stroke
     * ({@code ignite}), else the family with the stroke's letter ({@code ignite_a}).
     */
    public String pathFor(String family) {
        return isTerminal() ? family : family + "_" + name().toLowerCase(Locale.ROOT);
    }
}
