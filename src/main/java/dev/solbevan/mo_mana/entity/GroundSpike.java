package dev.solbevan.mo_mana.entity;

import net.minecraft.util.Mth;

/** How a ground spike rises: it bursts up from below its victim's feet and stops part-way out. */
public final class GroundSpike {
    /** Where the two-block spike starts: fully under the ground. */
    private static final double BURIED = -2.0;
    /** Where it stops: its tip 0.8 blocks up, through a rider who stands 0.45 up. */
    private static final double RISEN = -1.2;
    private static final float RISE_TICKS = 4.0F;

    private GroundSpike() {
    }

    /** The spike's vertical offset at an age in ticks: fast at first, easing out at the top. */
    public static double depthAt(float ageTicks) {
        float t = Mth.clamp(ageTicks / RISE_TICKS, 0.0F, 1.0F);
        return BURIED + (RISEN - BURIED) * (1.0 - (1.0 - t) * (1.0 - t));
    }
}
