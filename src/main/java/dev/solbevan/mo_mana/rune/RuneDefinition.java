package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * One stroke of a rune - one coordinate in {@code (manipulation, stroke)} space.
 *
 * <p>Cast mode, terminality and the neighbouring strokes are all derived from the {@link Stroke}.
 */
public final class RuneDefinition {
    private final ResourceLocation id;
    private final ManaManipulation manipulation;
    private final Stroke stroke;
    private final RunePattern pattern;

    public RuneDefinition(String path, ManaManipulation manipulation, Stroke stroke, RunePattern pattern) {
        // The id is built from the path under the mod's namespace.
        this.id = MoMana.id(path);
        this.manipulation = manipulation;
        this.stroke = stroke;
        this.pattern = pattern;
    }

    /** The stroke's own id, distinct from the manipulation's. */
    public ResourceLocation id() {
        return id;
    }

    public ManaManipulation manipulation() {
        return manipulation;
    }

    /** Where this stroke sits in its family. */
    public Stroke stroke() {
        return stroke;
    }

    /** The cast mode, derived from the stroke. */
    public CastMode castMode() {
        return CastMode.of(stroke);
    }

    /** Whether this is the family's terminal stroke. */
    public boolean isTerminal() {
        return stroke.isTerminal();
    }

    /**
     * The stroke that must be known first, or null when this stroke has no predecessor.
     */
    @Nullable
    public RuneDefinition requires() {
        Stroke before = stroke.previous();
        // Null also comes back when the previous stroke exists but no rune is registered for it.
        return before == null ? null : RuneDefinitionRegistry.stroke(manipulation, before);
    }

    /** The next stroke of this family, if any. */
    @Nullable
    public RuneDefinition successor() {
        Stroke after = stroke.next();
        // Null also comes back when the next stroke exists but no rune is registered for it.
        return after == null ? null : RuneDefinitionRegistry.stroke(manipulation, after);
    }

    public RunePattern pattern() {
        return pattern;
    }

    /**
     * The pattern currently registered under this rune's pattern id, falling back to the rune's own
     * pattern when none is registered.
     */
    public dev.solbevan.mo_mana.rune.RunePattern activePattern() {
        // Another pattern registered under the same id takes precedence over this rune's own.
        dev.solbevan.mo_mana.rune.RunePattern active = dev.solbevan.mo_mana.rune.RunePatternRegistry.get(pattern.id());
        return active != null ? active : pattern;
    }

    public Component displayName() {
        // Both name and description keys are built from the id path; the description adds ".desc".
        return Component.translatable("rune.mo_mana." + id.getPath());
    }

    /**
     * The rune's description text.
     */
    public Component description() {
        return Component.translatable("rune.mo_mana." + id.getPath() + ".desc");
    }

    /**
     * This rune's magnitude multiplier at a tier.
     *
     * <p>Config overrides are looked up by the id path first, then by the legacy tier path; without
     * either, the tier's default growth applies.
     */
    public double outputMultiplier(ManipulationTier tier) {
        // The id-path override wins over the legacy tier path, which wins over the tier default.
        Double override = MoManaConfig.get().tiers.outputOverrides.get(id.getPath());
        if (override == null) override = MoManaConfig.get().tiers.outputOverrides.get(RuneDefinitions.legacyTierPath(this, tier));
        return override != null ? override : tier.magnitudeGrowth();
    }

    /** This rune's instability at a tier, same keying as {@link #outputMultiplier}. */
    public double overdrawInstability(ManipulationTier tier) {
        Double override = MoManaConfig.get().tiers.instabilityOverrides.get(id.getPath());
        if (override == null) override = MoManaConfig.get().tiers.instabilityOverrides.get(RuneDefinitions.legacyTierPath(this, tier));
        return override != null ? override : tier.defaultOverdrawInstability();
    }

    /**
     * The manipulation's colour, tinted by the tier. The stroke does not affect it.
     */
    public int color(ManipulationTier tier) {
        // The tier tints the manipulation colour; the no-argument overload below returns it
        // untinted.
        return tier.tint(manipulation.color());
    }

    public int color() {
        return manipulation.color();
    }

    @Override
    public String toString() {
        return "RuneDefinition[" + id + " " + manipulation.id().getPath() + "]";
    }
}
