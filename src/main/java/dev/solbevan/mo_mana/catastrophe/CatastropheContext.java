/*
 * Carries all a backfire needs about its cast as an immutable record: world, caster, rune and
 * form, mana before and after, debt, severity, strength and where it happens. The with-methods
 * return copies with one field swapped, so an effect can move or rescale a backfire without
 * altering a context held elsewhere. Tier and magnitude are not stored; they are worked out from
 * the caster's mana stats whenever they are asked for.
 */
package dev.solbevan.mo_mana.catastrophe;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.SpellMagnitude;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** A backfire in the making: the cast it comes from, the debt behind it and how hard it strikes. */
public record CatastropheContext(ServerLevel world, LivingEntity caster, RuneDefinition rune, SpellForm form,
                                 double committedMana, double manaBefore, double manaAfter, double debt,
                                 double severity, double effectiveSeverity, double strength, Vec3 origin,
                                 Vec3 direction, Vec3 targetPosition) {

    /**
     * Copies every field but the origin, for example to set a backfire off somewhere other than
     * the cast point.
     */
    public CatastropheContext withOrigin(Vec3 origin) {
        return new CatastropheContext(world, caster, rune, form, committedMana, manaBefore, manaAfter, debt,
                severity, effectiveSeverity, strength, origin, direction, targetPosition);
    }

    /**
     * Copies every field but the strength; severity and effective severity stay as they were.
     */
    public CatastropheContext withStrength(double strength) {
        return new CatastropheContext(world, caster, rune, form, committedMana, manaBefore, manaAfter, debt,
                severity, effectiveSeverity, strength, origin, direction, targetPosition);
    }

    public ManaManipulation manipulation() {
        return rune.manipulation();
    }

    /** The tier the committed mana reaches for this caster. */
    public ManipulationTier tier() {
        // Reads the caster's current max mana and efficiency on each call, so the tier follows
        // those values as they are now, not as they were when the context was built.
        ManaData mana = ManaManager.of(caster);
        return TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency()).tierFor(committedMana);
    }

    public SpellMagnitude magnitude() {
        // Calls tier() again, so each call repeats the mana lookup and the threshold check.
        return SpellMagnitude.of(caster, manipulation(), tier());
    }
}
