package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The render-facing snapshot of one player's cast posture.
 *
 * @param charging whether the caster is actively holding a cast open, as opposed to merely having
 *                 a cast running.
 */
public record CastingPose(CastStage stage, boolean holding, @Nullable ResourceLocation rune,
                          ManipulationTier tier, long seed, boolean charging) {

    /**
     * Idle, not holding, no rune, not charging, so both visible() and active() are false.
     */
    public static final CastingPose NONE = new CastingPose(CastStage.IDLE, false, null, ManipulationTier.I, 0L);

    /** A posture that is not charging. */
    public CastingPose(CastStage stage, boolean holding, @Nullable ResourceLocation rune,
                       ManipulationTier tier, long seed) {
        this(stage, holding, rune, tier, seed, false);
    }

    /** Whether the posture should be drawn at all. */
    public boolean visible() {
        return this.stage.isActive() || this.holding;
    }

    /** Whether the posture is visible or {@link #charging}. */
    public boolean active() {
        // Charging alone keeps the pose active even when it is not visible.
        return visible() || this.charging;
    }

    /** A copy carrying the given {@link #charging} flag. */
    public CastingPose withCharging(boolean charging) {
        return new CastingPose(this.stage, this.holding, this.rune, this.tier, this.seed, charging);
    }

    /** Whether the gesture is held underfoot: holding while the stage is not active. */
    public boolean underfoot() {
        // Whenever this is true, visible() is also true, because holding alone makes the pose
        // visible.
        return !this.stage.isActive() && this.holding;
    }

    /** The carried rune id, or {@code null} if there is none. */
    @Override
    public @Nullable ResourceLocation rune() {
        return this.rune;
    }
}
