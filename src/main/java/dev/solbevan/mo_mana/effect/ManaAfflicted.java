package dev.solbevan.mo_mana.effect;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Per-entity mana afflictions, keyed by manipulation id.
 */
public interface ManaAfflicted {

    /**
     * Afflictions are keyed by manipulation id, so each query or clear below refers to the id
     * given here.
     */
    void mo_mana$applyAffliction(ResourceLocation manipulation, int ticks, int strength);

    boolean mo_mana$hasAffliction(ResourceLocation manipulation);

    int mo_mana$afflictionStrength(ResourceLocation manipulation);

    void mo_mana$clearAffliction(ResourceLocation manipulation);

    /**
     * Marks this entity for Liquefy's drowning effect for the given number of ticks.
     */
    void mo_mana$markDrowning(int ticks, @Nullable UUID sourceUuid);

    /**
     * Marks this entity for Mobilize's slam for the given number of ticks, its damage scaled by
     * {@code multiplier}.
     */
    void mo_mana$markSlam(int ticks, @Nullable UUID sourceUuid, double multiplier);
}
