package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.SpellSchool;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * School → bespoke spell. The config's bespoke-spells switch is read live; with it off,
 * no school resolves to a spell.
 */
public final class StaffSpells {
	private static final Map<SpellSchool, StaffSpell> BY_SCHOOL = new EnumMap<>(SpellSchool.class);
	private static final Map<ResourceLocation, StaffSpell> BY_ID = new HashMap<>();

	private StaffSpells() {
	}

	/** One spell per school; a second registration for the same school fails. */
	public static void register(StaffSpell spell) {
		// putIfAbsent keeps the first spell. The throw happens before the id map is touched, so a
		// rejected spell is never reachable by id.
		StaffSpell previous = BY_SCHOOL.putIfAbsent(spell.school(), spell);
		if (previous != null) {
			throw new IllegalStateException("Two staff spells for " + spell.school()
					+ ": " + previous.id() + " and " + spell.id());
		}
		BY_ID.put(spell.id(), spell);
	}

	public static Optional<StaffSpell> forSchool(SpellSchool school) {
		// With the switch off, this returns empty even for registered schools.
		if (!MoManaConfig.get().staves.bespokeSpells) return Optional.empty();
		return Optional.ofNullable(BY_SCHOOL.get(school));
	}

	/** The spell registered under {@code id}, or {@code null}. */
	@Nullable
	public static StaffSpell byId(ResourceLocation id) {
		// Id lookup ignores the bespoke-spells switch.
		return BY_ID.get(id);
	}

	/** 60 → "3", 30 → "1.5": ticks as seconds for readouts. */
	public static String seconds(int ticks) {
		// Ticks are read at 20 per second, and negatives become "0". 25 → 1.25 → "1.3".
		// Locale.ROOT keeps the '.' separator on every system locale.
		int t = Math.max(0, ticks);
		return t % 20 == 0 ? Integer.toString(t / 20) : String.format(Locale.ROOT, "%.1f", t / 20.0);
	}
}
