package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.CastMode;
import dev.solbevan.mo_mana.rune.RuneDefinition;

/**
 * The strokes before a whole rune take no choices: the quick stroke lays its rune spell, the
 * fixed-form stroke flies as a projectile, both at a flat cost and a fixed tier.
 */
public final class StrokeCasting {
    /** The tier every stroke is cast at. */
    public static final ManipulationTier TIER = ManipulationTier.I;

    private StrokeCasting() {
    }

    public static SpellForm formFor(RuneDefinition rune) {
        return rune.castMode() == CastMode.QUICK ? SpellForms.RUNE : SpellForms.PROJECTILE;
    }

    public static PreparedSpell prepare(RuneDefinition rune, long now) {
        return new PreparedSpell(rune, formFor(rune), rune.castMode().flatCost(), now, TIER, 0);
    }
}
