package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflicted;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;

import net.minecraft.world.entity.Entity;

/**
 * The read-only tag view of an entity's mana afflictions: Liquefied (wet), Destabilized (charged),
 * Extracted (brittle) and Projected (marked), and the damage multiplier those tags give.
 */
public final class StatusTags {

	/** An immutable read of the ManaAfflicted channels on one entity. */
	public record Snapshot(boolean wet, boolean charged, boolean brittle, boolean marked) {
		/**
		 * One shared all-false instance, used for entities that cannot carry afflictions.
		 */
		public static final Snapshot NONE = new Snapshot(false, false, false, false);
	}

	private StatusTags() {
	}

	/** Reads the tag set off any entity (all-false for entities that are not {@link ManaAfflicted}). */
	public static Snapshot of(Entity entity) {
		if (entity instanceof ManaAfflicted afflicted) {
			return new Snapshot(
				afflicted.mo_mana$hasAffliction(ManaManipulations.LIQUEFY.id()),
				afflicted.mo_mana$hasAffliction(ManaManipulations.DESTABILIZE.id()),
				afflicted.mo_mana$afflictionStrength(ManaManipulations.EXTRACT.id()) >= BRITTLE_STRENGTH,
				afflicted.mo_mana$hasAffliction(ManaManipulations.PROJECT.id()));
		}
		return Snapshot.NONE;
	}

	/** An Extracted affliction this strong or more reads as "brittle". */
	public static final int BRITTLE_STRENGTH = 1;

	/**
	 * The outgoing-damage multiplier a family's damage gets from the target's tags: destabilize vs wet
	 * ({@code wetDestabilizeMultiplier}); condense and mobilize vs brittle
	 * ({@code brittleShatterMultiplier}); any family vs marked ({@code markedDamageMultiplier}).
	 * Never negative.
	 */
	public static double damageMultiplier(String family, Snapshot tags) {
		MoManaConfig.Tags cfg = MoManaConfig.get().tags;
		double mult = 1.0;
		// Families are matched by exact path string, and family must be non-null.
		if (tags.wet() && family.equals("destabilize")) {
			mult *= cfg.wetDestabilizeMultiplier;
		}
		if (tags.brittle() && (family.equals("condense") || family.equals("mobilize"))) {
			mult *= cfg.brittleShatterMultiplier;
		}
		if (tags.marked()) {
			mult *= cfg.markedDamageMultiplier;
		}
		// The multipliers stack. For example, wet destabilize at 1.5 on a marked target at 1.2
		// gives 1.8. The clamp only matters for negative config values.
		return Math.max(0.0, mult);
	}
}
