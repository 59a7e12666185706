package dev.solbevan.mo_mana.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.Nullable;

/** Lookups and orders over summons: mobs that carry a summoner through {@link SummonedEntity}. */
public final class Summons {
    private Summons() {
    }

    /** Whether {@code entity} is a summon of {@code owner}; a null owner has none. */
    public static boolean isSummonOf(Entity entity, @Nullable UUID owner) {
        return owner != null && entity instanceof SummonedEntity summon
                && owner.equals(summon.mo_mana$getSummonerUuid());
    }

    /** Whether a summon must spare {@code other}: its summoner and the summoner's other summons. */
    public static boolean isFriendly(Mob mob, Entity other) {
        UUID owner = mob instanceof SummonedEntity summon ? summon.mo_mana$getSummonerUuid() : null;
        return owner != null && (owner.equals(other.getUUID()) || isSummonOf(other, owner));
    }

    /**
     * Gives an order to {@code picked}, or to every summon of {@code owner} when it is null.
     * Returns how many obeyed.
     */
    public static int order(ServerLevel level, UUID owner, @Nullable Mob picked, SummonOrder order,
                            @Nullable UUID focus) {
        List<Mob> summons = picked != null ? List.of(picked) : summonsOf(level, owner);
        for (Mob summon : summons) {
            ((SummonedEntity) summon).mo_mana$setOrder(order, focus);
        }
        return summons.size();
    }

    /** The summoner of {@code mob} while it is alive in the mob's level, else null. */
    @Nullable
    public static LivingEntity summonerOf(Mob mob) {
        UUID owner = mob instanceof SummonedEntity summon ? summon.mo_mana$getSummonerUuid() : null;
        return owner != null && mob.level() instanceof ServerLevel level
                && level.getEntity(owner) instanceof LivingEntity summoner && summoner.isAlive() ? summoner : null;
    }

    /** Every living summon of {@code owner} in the level. */
    public static List<Mob> summonsOf(ServerLevel level, UUID owner) {
        List<Mob> out = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Mob mob && mob.isAlive() && isSummonOf(mob, owner)) {
                out.add(mob);
            }
        }
        return out;
    }

    /** The summon behind a hit: the causing entity, else the direct one; null when neither is. */
    @Nullable
    public static SummonedEntity responsibleSummon(@Nullable Entity causing, @Nullable Entity direct) {
        if (causing instanceof SummonedEntity summon && summon.mo_mana$isSummon()) return summon;
        if (direct instanceof SummonedEntity summon && summon.mo_mana$isSummon()) return summon;
        return null;
    }
}
