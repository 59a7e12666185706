package dev.solbevan.mo_mana.client.render;

import net.minecraft.util.Mth;

/** The sheen on a casting circle: a slow breathing pulse and a bright band sweeping across it. */
public final class CircleGloss {
    private static final long SWEEP_MS = 2600L;

    private CircleGloss() {
    }

    /** 0 to 0.3, breathing about every 3.7 s; the seed shifts the phase per circle. */
    public static float pulse(long timeMs, long seed) {
        return 0.15F + 0.15F * Mth.sin((timeMs % 3_600_000L) / 1000.0F * 1.7F + (seed & 1023) * 0.01F);
    }

    /** The sweep band's strength at {@code u} (0 to 1 across the circle): at most 0.6, 0 away from it. */
    public static float sweep(float u, long timeMs, long seed) {
        // The band runs from just before the left edge to just past the right one, then starts over.
        float centre = Math.floorMod(timeMs + seed * 131L, SWEEP_MS) / (float) SWEEP_MS * 1.6F - 0.3F;
        float near = Math.max(0.0F, 1.0F - Math.abs(u - centre) / 0.12F);
        return 0.6F * near * near;
    }

    /** The colour moved toward white by {@code amount}, clamped to 0..1. */
    public static int tint(int rgb, float amount) {
        float t = Mth.clamp(amount, 0.0F, 1.0F);
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        r += Math.round((255 - r) * t);
        g += Math.round((255 - g) * t);
        b += Math.round((255 - b) * t);
        return (r << 16) | (g << 8) | b;
    }
}
