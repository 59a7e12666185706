package dev.solbevan.mo_mana.effect;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/** Arms a thrown body to take damage when it slams into a wall or ceiling. */
public final class MomentumSlams {
    private MomentumSlams() {
    }

    /**
     * Opens a slam window of {@code windowTicks} on {@code target}, credited to {@code attacker},
     * with the slam damage scaled by {@code multiplier}.
     */
    public static void mark(Entity target, int windowTicks, @Nullable Entity attacker, double multiplier) {
        if (windowTicks > 0 && target instanceof ManaAfflicted afflicted) {
            afflicted.mo_mana$markSlam(windowTicks, attacker == null ? null : attacker.getUUID(), multiplier);
        }
    }
}
