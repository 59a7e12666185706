package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.form.SpellForm;

import net.minecraft.util.Mth;

/** How the hands release a spell. The ordinal travels on the wire. */
public enum ReleaseKind {
    /** Flung forward at an aim. */
    THROW,
    /** Spread from both palms around the caster. */
    FLOURISH;

    public static ReleaseKind of(SpellForm form) {
        return form.centeredOnCaster() ? FLOURISH : THROW;
    }

    public static ReleaseKind fromOrdinal(int ordinal) {
        return values()[Mth.clamp(ordinal, 0, values().length - 1)];
    }
}
