package dev.solbevan.mo_mana.client;

import net.minecraft.util.Mth;

/** Where a shoulder pivot sits once the body has turned by {@code twist} radians about its spine. */
public final class CastingArms {
    private CastingArms() {
    }

    /** {@code baseX} is the shoulder's side offset on an unturned body (-5 right, 5 left). */
    public static float shoulderX(float baseX, float twist) {
        return baseX * Mth.cos(twist);
    }

    public static float shoulderZ(float baseX, float twist) {
        return -baseX * Mth.sin(twist);
    }
}
