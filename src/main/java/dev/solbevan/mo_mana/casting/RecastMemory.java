package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * The last composed spell, which a recast repeats at its remembered tier. Each recast in the chain
 * costs half the first commitment more than the one before, and the chain runs out after three.
 */
public final class RecastMemory {
    private static final int MAX_CHAIN = 3;
    private static final double COST_STEP = 0.5;

    @Nullable
    private RuneDefinition rune;
    @Nullable
    private SpellForm form;
    private double committed;
    private ManipulationTier tier = ManipulationTier.I;
    private int chain;

    /** Remembers a freshly composed spell and restarts the chain. */
    public void remember(RuneDefinition rune, SpellForm form, double committed, ManipulationTier tier) {
        this.rune = rune;
        this.form = form;
        this.committed = committed;
        this.tier = tier;
        this.chain = 0;
    }

    public boolean isPresent() {
        return rune != null && form != null;
    }

    @Nullable
    public RuneDefinition rune() {
        return rune;
    }

    @Nullable
    public SpellForm form() {
        return form;
    }

    public ManipulationTier tier() {
        return tier;
    }

    /** Recasts made since the spell was composed. */
    public int chain() {
        return chain;
    }

    public boolean canRecast() {
        return chain < MAX_CHAIN;
    }

    /** What the next recast commits. */
    public double nextCost() {
        return committed * (1.0 + COST_STEP * (chain + 1));
    }

    public void advance() {
        chain++;
    }

    public void clear() {
        rune = null;
        form = null;
        committed = 0.0;
        tier = ManipulationTier.I;
        chain = 0;
    }

    public void copyFrom(RecastMemory other) {
        rune = other.rune;
        form = other.form;
        committed = other.committed;
        tier = other.tier;
        chain = other.chain;
    }
}
