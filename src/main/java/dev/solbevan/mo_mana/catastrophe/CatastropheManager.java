package dev.solbevan.mo_mana.catastrophe;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import net.minecraft.util.RandomSource;

/**
 * Owns the backfire maths: how likely a spell is to misfire and how badly, given the debt it left.
 * {@link #roll} decides *whether* one strikes; {@link #resolve} decides whether and what.
 * {@link #chanceForSeverity} can be called on its own to evaluate the curve without a live spell.
 */
public final class CatastropheManager {

    private CatastropheManager() {}

    /**
     * Probability of a backfire at the given effective debt severity.
     *
     * <pre>chance = min(maxChance, 1 - exp(-(severity / curveScale) ^ curveExponent))</pre>
     */
    public static double chanceForSeverity(double effectiveDebtSeverity) {
        MoManaConfig.Catastrophe cfg = MoManaConfig.get().catastrophe;

        // Severities at or below the floor never backfire, whatever the curve would give, so the
        // curve only shapes risk above it.
        if (effectiveDebtSeverity <= cfg.severityFloor) return 0.0;

        // A zero or negative curve scale is floored to a tiny positive value so the division
        // cannot blow up. With severity 0.5, scale 1 and exponent 2, the chance is 1 - exp(-0.25),
        // about 0.22.
        double normalised = effectiveDebtSeverity / Math.max(1.0e-6, cfg.curveScale);
        double chance = 1.0 - Math.exp(-Math.pow(normalised, cfg.curveExponent));

        // The curve approaches 1 as severity grows; maxChance caps it below that.
        return Math.min(cfg.maxChance, chance);
    }

    /**
     * Debt severity after rune instability has amplified it, in multiples of max mana.
     *
     * <p>{@code severity = debt / maxMana * runeInstability}
     */
    public static double effectiveSeverity(double debt, double maxMana, double runeInstability) {
        // No debt, or no mana capacity, means no severity and no division by zero.
        if (debt <= 0.0 || maxMana <= 0.0) return 0.0;

        // Negative instability counts as zero. Debt 30 on 100 max mana with instability 2 gives
        // 0.6.
        return (debt / maxMana) * Math.max(0.0, runeInstability);
    }

    // ---- roll / resolution -------------------------------------------------------------------------------------------

    /** The outcome of a backfire roll: the chance, the rolled value and the debt figures behind them. */
    public record Roll(boolean strikes, double chance, double roll, double debt, double severity, double effectiveSeverity) {
        /**
         * A roll of 1.0 is never below any chance, which is at most 1, so the safe roll never
         * strikes.
         */
        static final Roll SAFE = new Roll(false, 0.0, 1.0, 0.0, 0.0, 0.0);
    }

    /**
     * Decide whether {@code spell} backfires — without side effects, so the outcome can be shown or
     * stored before anything happens. Pass the result to {@link #apply} to perform it. A disabled
     * system or a zero-debt cast returns the safe roll.
     */
    public static Roll roll(SpellContext spell) {
        MoManaConfig.Catastrophe cfg = MoManaConfig.get().catastrophe;

        if (!cfg.enabled) return Roll.SAFE;

        ManaData mana = ManaManager.of(spell.caster());
        RuneDefinition rune = spell.rune();

        // Debt is what the spell left the reservoir negative, never a surplus.
        double debt = Math.max(0.0, -spell.manaAfter());

        // A cast that ends at or above zero carries no risk and draws no random number.
        if (debt <= 0.0) return Roll.SAFE;

        // Unlike effectiveSeverity, a zero max mana is floored rather than treated as zero
        // severity, so any debt then reads as enormous.
        double maxMana = Math.max(1.0e-6, mana.getMaxMana());
        double severity = debt / maxMana;
        double effectiveSeverity = severity * rune.overdrawInstability(spell.composition().tier());

        // Resistance is clamped to [0, 1]: 1 removes all risk, and 0.25 turns a 0.4 chance into
        // 0.3.
        double chance = chanceForSeverity(effectiveSeverity) * (1.0 - clamp01(mana.getCatastropheResistance()));

        // nextDouble is in [0, 1), so a chance of 0 never strikes and a chance of 1 always does.
        double roll = spell.world().getRandom().nextDouble();

        return new Roll(roll < chance, chance, roll, debt, severity, effectiveSeverity);
    }

    /**
     * Perform a previously {@linkplain #roll rolled} backfire (or nothing, if it did not strike).
     * The form may adjust the context, an effect is picked from the manipulation's table, and the
     * form's own catastrophe is applied afterwards.
     */
    public static CatastropheResult apply(SpellContext spell, Roll decided) {
        // This covers the safe roll and a fully resisted cast, and reports only a zero chance.
        if (decided.chance() <= 0.0) return CatastropheResult.safe(0.0);
        // A miss still reports the chance and the roll that beat it.
        if (!decided.strikes()) return new CatastropheResult(false, decided.chance(), decided.roll(), 0.0, null);

        MoManaConfig.Catastrophe cfg = MoManaConfig.get().catastrophe;
        RandomSource random = spell.world().getRandom();
        RuneDefinition rune = spell.rune();

        double effectiveSeverity = decided.effectiveSeverity();
        // An effective severity of 0.6 with severityToStrength 5 gives strength 3, then
        // maxStrength caps it.
        double strength = Math.min(cfg.maxStrength, effectiveSeverity * cfg.severityToStrength);

        ManaManipulation manipulation = rune.manipulation();
        SpellForm form = spell.composition().form();

        CatastropheContext context = new CatastropheContext(
                spell.world(),
                spell.caster(),
                rune,
                form,
                spell.committedMana(),
                spell.manaBefore(),
                spell.manaAfter(),
                decided.debt(),
                decided.severity(),
                effectiveSeverity,
                strength,
                spell.origin(),
                spell.direction(),
                spell.targetPosition()
        );

        // The form may replace the context. The effect, the form's own catastrophe and the
        // reported strength all use the adjusted one.
        context = form.adjustCatastrophe(context);

        // The table may yield no effect; the form's catastrophe still runs and no description is
        // reported.
        CatastropheEffect effect = manipulation.catastropheTable().pick(random, context.effectiveSeverity());

        if (effect != null) effect.apply(context);

        form.applyFormCatastrophe(context);

        return new CatastropheResult(
                true,
                decided.chance(),
                decided.roll(),
                context.strength(),
                effect == null ? null : effect.description()
        );
    }

    /** Roll and apply in one step — the convenience form. */
    public static CatastropheResult resolve(SpellContext spell) {
        return apply(spell, roll(spell));
    }

    private static double clamp01(double v) {
        return Math.min(1.0, Math.max(0.0, v));
    }
}
