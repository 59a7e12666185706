package dev.solbevan.mo_mana.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Lays a family's affliction on a body; only living bodies carry them. */
public final class ManaAfflictions {
    private ManaAfflictions() {
    }

    /** Afflicts {@code target} with {@code manipulationId} for {@code ticks} at level {@code amplifier}. */
    public static void apply(Entity target, ResourceLocation manipulationId, int ticks, int amplifier) {
        if (ticks > 0 && target instanceof ManaAfflicted afflicted) {
            afflicted.mo_mana$applyAffliction(manipulationId, ticks, amplifier);
        }
    }
}
