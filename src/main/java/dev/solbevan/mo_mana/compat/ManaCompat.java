package dev.solbevan.mo_mana.compat;

import dev.architectury.platform.Platform;

/** Which optional mana mods are present. */
public final class ManaCompat {
    static final String RPG_MANA = "rpgmana";
    static final String IRONS_SPELLS = "irons_spellbooks";

    private ManaCompat() {
    }

    /** RPGMana is loaded, so casts are paid from its pool. */
    public static boolean deferred() {
        return Platform.isModLoaded(RPG_MANA);
    }

    /** RPGMana defers in turn to Iron's Spells, which takes a spell's full cost up front. */
    public static boolean overdrawImpossible() {
        return deferred() && Platform.isModLoaded(IRONS_SPELLS);
    }
}
