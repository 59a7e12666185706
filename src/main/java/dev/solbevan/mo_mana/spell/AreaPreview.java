package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.form.BlastForm;
import dev.solbevan.mo_mana.form.NovaForm;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The area a prepared Blast or Nova spell would affect, read from the caster's area
 * magnitude and the tier in force.
 */
public final class AreaPreview {
    private AreaPreview() {
    }

    /** Which form the area belongs to. */
    public enum Shape {
        BLAST,
        NOVA
    }

    /** The shape and radius of a prepared spell's area. */
    public record Area(Shape shape, double radius) {
    }

    /**
     * The {@link Area} a prepared cast affects, or {@code null} when its form is neither a
     * Blast nor a Nova.
     */
    @Nullable
    public static Area of(LivingEntity caster, PreparedSpell spell) {
        SpellForm form = spell.form();
        boolean blast = form instanceof BlastForm;
        // Only Blast and Nova forms have an area to preview; any other form yields null.
        if (!blast && !(form instanceof NovaForm)) {
            return null;
        }
        ManaManipulation manipulation = spell.rune().manipulation();
        ManipulationTier tier = tier(caster, spell, manipulation);
        double area = SpellMagnitude.of(caster, manipulation, tier).area();
        // A signature spell's own radius multiplier takes precedence over the form's.
        double radius;
        // An empty multiplier means no signature override applies, and the form's own radius
        // formula is used.
        if (SignatureSpells.areaRadiusMultiplier(spell.rune(), form, tier).isEmpty()) {
            radius = blast ? BlastForm.radius(area) : NovaForm.radius(area);
        } else {
            radius = SpellScaling.radius(
                    area, SignatureSpells.areaRadiusMultiplier(spell.rune(), form, tier).getAsDouble());
        }
        return new Area(blast ? Shape.BLAST : Shape.NOVA, radius);
    }

    /**
     * The tier in force: the locked tier when there is one, otherwise the tier the committed
     * mana reaches, capped by what the caster can actually cast.
     */
    private static ManipulationTier tier(LivingEntity caster, PreparedSpell spell, ManaManipulation manipulation) {
        // A locked tier wins outright, whatever mana is committed.
        if (spell.lockedTier() != null) {
            return spell.lockedTier();
        }
        ManaData mana = ManaManager.of(caster);
        double multiplier = manipulation.manaCostMultiplier();
        // Committed mana is capped at what the caster can actually pay. Example: castable 60 with
        // a cost multiplier of 1.5 caps commitment at 40, so committing 50 reads as 40. A
        // multiplier of zero or less skips the cap rather than dividing by it.
        double committed = multiplier > 0.0D
                ? Math.min(spell.committedMana(), mana.getMaximumCastableMana() / multiplier)
                : spell.committedMana();
        return dev.solbevan.mo_mana.manipulation.TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency())
                .tierFor(committed);
    }
}
