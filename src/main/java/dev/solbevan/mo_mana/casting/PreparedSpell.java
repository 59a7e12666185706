package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.SpellNames;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A spell ready in hand. A locked tier (recasts and strokes) wins over the tier the committed mana
 * reaches; {@code recastChain} counts the recasts behind it.
 */
public record PreparedSpell(RuneDefinition rune, SpellForm form, double committedMana, long preparedTick,
                            @Nullable ManipulationTier lockedTier, int recastChain) {

    /** A freshly composed spell: tier unlocked, no recasts. */
    public PreparedSpell(RuneDefinition rune, SpellForm form, double committedMana, long preparedTick) {
        this(rune, form, committedMana, preparedTick, null, 0);
    }

    /** The spell's name at the tier it would be cast. */
    public Component describe(TierThresholds thresholds) {
        return SpellNames.name(rune, lockedTier != null ? lockedTier : thresholds.tierFor(committedMana), form);
    }
}
