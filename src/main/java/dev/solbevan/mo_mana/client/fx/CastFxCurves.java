package dev.solbevan.mo_mana.client.fx;

import net.minecraft.util.Mth;

/** The shaping curves of the charge core. */
public final class CastFxCurves {
    private CastFxCurves() {
    }

    /** A throb around 1 that quickens as the charge builds and beats harder once it is ready. */
    public static float pulse(float time, float progress, boolean ready) {
        float depth = ready ? 0.14F : 0.04F + 0.06F * progress;
        return 1F + depth * Mth.sin(time * (0.25F + 0.35F * progress));
    }

    /** The core's size for a progress: a third at once, easing out to full. */
    public static float grow(float progress) {
        float p = Mth.clamp(progress, 0F, 1F);
        return 0.35F + 0.65F * (1F - (1F - p) * (1F - p));
    }
}
