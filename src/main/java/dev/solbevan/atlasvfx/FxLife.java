package dev.solbevan.atlasvfx;

import net.minecraft.util.Mth;

/** The clock of one running shape: its age in ticks, and when it was released or flashed. */
public final class FxLife {
    int age;
    int releasedAt = -1;
    int flashedAt = -1;

    FxLife() {
    }

    public int age() {
        return age;
    }

    public boolean released() {
        return releasedAt >= 0;
    }

    /** Ticks since release; 0 while held. */
    public float sinceRelease(float partialTick) {
        return released() ? age - releasedAt + partialTick : 0.0F;
    }

    /** 1 at the last flash, falling to 0 over {@code ticks}; 0 when never flashed. */
    public float flash(float partialTick, float ticks) {
        return flashedAt < 0 ? 0.0F : Mth.clamp(1.0F - (age - flashedAt + partialTick) / ticks, 0.0F, 1.0F);
    }

    /** The share of {@code ticks} lived, 0..1. */
    public float progress(float partialTick, int ticks) {
        return Mth.clamp((age + partialTick) / Math.max(1, ticks), 0.0F, 1.0F);
    }
}
