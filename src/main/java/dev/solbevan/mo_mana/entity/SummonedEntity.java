package dev.solbevan.mo_mana.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Summon state that MobEntityMixin adds to every Mob; only a mob with a summoner is a summon. */
public interface SummonedEntity {
    @Nullable
    UUID mo_mana$getSummonerUuid();

    @Nullable
    ResourceLocation mo_mana$getSummonManipulation();

    int mo_mana$getRemainingTicks();

    void mo_mana$setRemainingTicks(int ticks);

    /** Binds the mob to its summoner for {@code lifetimeTicks} and gives it the summon goals. */
    void mo_mana$makeSummon(UUID summoner, ResourceLocation manipulationId, int lifetimeTicks);

    /** Disperses the summon at once. */
    void mo_mana$dismiss();

    SummonOrder mo_mana$getOrder();

    /** The focus is kept only under FOCUS; HOLD holds the block the mob stands on. */
    void mo_mana$setOrder(SummonOrder order, @Nullable UUID focusTarget);

    @Nullable
    UUID mo_mana$getFocusTarget();

    @Nullable
    BlockPos mo_mana$getHoldPos();

    /** Whether this mob is a summon at all: it has a summoner. */
    default boolean mo_mana$isSummon() {
        return mo_mana$getSummonerUuid() != null;
    }
}
