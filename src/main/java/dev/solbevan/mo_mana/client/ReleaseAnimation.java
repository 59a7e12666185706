package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.casting.ReleaseKind;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * The arm poses of casting, in model radians: the raised off (casting) hand while winding up, and
 * the ten-tick throw or flourish of a release. Yaw and roll are mirrored for a left-handed caster.
 */
public final class ReleaseAnimation {
    /** Off arm raised toward the front while charging. */
    private static final float RAISED = -1.35F;

    /**
     * A body pose: how much of it to apply, the body turn, and each arm's rotation. The main arm's
     * yaw is added to the twist by the caller.
     */
    public record Pose(float weight, float twist, float offPitch, float offYaw, float offRoll,
                       float mainPitch, float mainYaw, float mainRoll) {
    }

    /** A first-person hand pose: how far the hands rise and spread. */
    public record Hands(float lift, float spread) {
    }

    private ReleaseAnimation() {
    }

    /** The wind-up: the off hand held up and inward with a slow sway, the main hand half raised. */
    public static Pose waving(float waveTime, boolean mainIsRight) {
        float side = mainIsRight ? 1.0F : -1.0F;
        float sway = Mth.sin(waveTime * 0.25F);
        return new Pose(1.0F, 0.0F,
                RAISED + 0.05F * sway, side * 0.3F, -side * 0.08F * sway,
                -0.5F + 0.04F * sway, -side * 0.15F, side * 0.1F);
    }

    /**
     * A release {@code progress} of the way through. The pose holds fully for the first 60% and
     * then lets go.
     */
    public static Pose pose(ReleaseKind kind, float progress, float waveTime, boolean mainIsRight) {
        float side = mainIsRight ? 1.0F : -1.0F;
        float p = Mth.clamp(progress, 0.0F, 1.0F);
        float weight = p < 0.6F ? 1.0F : 1.0F - (p - 0.6F) / 0.4F;
        // A small per-release tremor, phased by the caster's age at release.
        float tremor = 0.05F * Mth.sin(waveTime);
        if (kind == ReleaseKind.FLOURISH) {
            // Both arms sweep out to the sides.
            float spread = easeOut(Math.min(1.0F, p / 0.4F));
            return new Pose(weight, 0.0F,
                    RAISED * (1.0F - spread), 0.0F, -side * (1.2F * spread + tremor),
                    -0.5F * (1.0F - spread), 0.0F, side * (1.2F * spread + tremor));
        }
        // THROW: the off hand thrusts forward as the body turns into it.
        float thrust = easeOut(Math.min(1.0F, p / 0.3F));
        return new Pose(weight, -side * 0.35F * thrust,
                RAISED - 0.3F * thrust, side * 0.3F * (1.0F - thrust), tremor,
                -0.3F * (1.0F - thrust), 0.0F, side * 0.2F * thrust);
    }

    /** First-person hands: raised while winding up ({@code kind} null), then settling as a release plays. */
    public static Hands hands(@Nullable ReleaseKind kind, float progress, float time) {
        if (kind == null) {
            return new Hands(0.15F + 0.03F * Mth.sin(time * 0.25F), 0.0F);
        }
        float p = Mth.clamp(progress, 0.0F, 1.0F);
        return new Hands(0.15F * (1.0F - p), kind == ReleaseKind.FLOURISH ? 0.3F * Mth.sin(p * Mth.PI) : 0.0F);
    }

    private static float easeOut(float t) {
        return 1.0F - (1.0F - t) * (1.0F - t);
    }
}
