package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitions;

import net.minecraft.network.chat.Component;

/**
 * Derives a cast's display name, description and translation keys from the rune, tier and form.
 */
public final class SpellNames {

	private SpellNames() {
	}

	/** The {@code spell.mo_mana.<rune tier path>.<form>} lookup key. */
	public static String nameKey(RuneDefinition rune, ManipulationTier tier, SpellForm form) {
		// Each key joins the legacy tier path and the form path, for example "spell.mo_mana." +
		// path + "." + form path. Changing either part renames every lookup key.
		return "spell.mo_mana." + RuneDefinitions.legacyTierPath(rune, tier) + "." + form.id().getPath();
	}

	/** The {@code …<key>.desc} description lookup key. */
	public static String descriptionKey(RuneDefinition rune, ManipulationTier tier, SpellForm form) {
		return nameKey(rune, tier, form) + ".desc";
	}

	/**
	 * The display name: a non-terminal rune uses the stroke template (rune + form); a terminal rune
	 * uses the composed template, which also carries the tier numeral.
	 */
	public static Component name(RuneDefinition rune, ManipulationTier tier, SpellForm form) {
		if (!rune.isTerminal()) {
			// The tier is not passed here. All tiers of one non-terminal rune and form therefore
			// show the same name.
			return Component.translatable("spell.mo_mana.stroke", rune.displayName(), form.displayName());
		}
		return Component.translatable("spell.mo_mana.composed",
			rune.displayName(), form.displayName(), tier.numeral());
	}

	/** The display name for a {@link SpellComposition}. */
	public static Component name(SpellComposition composition) {
		// Uses the composition's locked tier, so the name matches the tier that was actually cast.
		return name(composition.manipulationRune(), composition.tier(), composition.form());
	}

	/** The description, or empty when no translation exists. Uses
	 *  {@link Component#translatableWithFallback} so a missing key renders nothing rather than the raw
	 *  key. */
	public static Component description(RuneDefinition rune, ManipulationTier tier, SpellForm form) {
		return Component.translatableWithFallback(descriptionKey(rune, tier, form), "");
	}
}
