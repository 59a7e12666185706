package dev.solbevan.mo_mana.staff;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.ManaburnS2CPayload;
import dev.solbevan.mo_mana.network.Watchers;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Manaburn: a timed window on a body inside which magic damage lands harder.
 */
public final class Manaburn {

    private Manaburn() {
    }

    /** The damage types that Manaburn amplifies. */
    public static final TagKey<DamageType> MAGIC = TagKey.create(Registries.DAMAGE_TYPE, MoMana.id("magic"));

    /** The burn's tint. */
    public static final int COLOUR = 0xE86AF0;

    /** Targets being burned, and for how long. */
    private static final Map<LivingEntity, Integer> BURNING = new WeakHashMap<>();

    /**
     * Burn the target for {@code ticks}, telling everyone tracking it and the
     * target itself, if it is a player.
     *
     * Extend, never truncate: re-applying keeps the longer of the two timers.
     */
    public static void apply(LivingEntity target, int ticks) {
        // A no-op for a duration of 0 or less, or on the client.
        if (ticks <= 0 || target.level().isClientSide) {
            return;
        }
        // The payload carries the merged timer: with 60 left, applying 40 sends 60.
        int remaining = BURNING.merge(target, ticks, Math::max);
        ManaburnS2CPayload payload = new ManaburnS2CPayload(target.getId(), remaining);
        for (ServerPlayer watcher : Watchers.tracking(target)) {
            NetworkManager.sendToPlayer(watcher, payload);
        }
        // A player target is also sent the payload directly, besides its watchers.
        if (target instanceof ServerPlayer owner) {
            NetworkManager.sendToPlayer(owner, payload);
        }
    }

    /** Whether a body is inside an open Manaburn window. */
    public static boolean isBurning(Entity entity) {
        return entity instanceof LivingEntity living && BURNING.containsKey(living);
    }

    /**
     * Magical damage landing on a body inside its window is multiplied by
     * {@code 1 + manaburnBonus}.
     */
    public static float amplify(LivingEntity target, DamageSource source, float amount) {
        // Zero or negative damage, a body with no open window, and damage outside the MAGIC tag
        // all pass through unchanged.
        if (amount <= 0.0f || !BURNING.containsKey(target) || !source.is(MAGIC)) {
            return amount;
        }
        // A negative bonus counts as 0, so the burn never lowers damage. Example: a bonus of 0.5
        // turns 8 damage into 12.
        double bonus = Math.max(0.0, MoManaConfig.get().staves.torrent.manaburnBonus);
        return (float) (amount * (1.0 + bonus));
    }

    private static void tick() {
        if (BURNING.isEmpty()) {
            return;
        }
        var it = BURNING.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            int left = entry.getValue() - 1;
            // Counts down once per server tick. A dead or removed body leaves the window early.
            if (left <= 0 || entry.getKey().isRemoved() || !entry.getKey().isAlive()) {
                it.remove();
            } else {
                entry.setValue(left);
            }
        }
    }

    public static void registerLifecycleHooks() {
        TickEvent.SERVER_POST.register((MinecraftServer server) -> tick());
        LifecycleEvent.SERVER_STOPPING.register((MinecraftServer server) -> BURNING.clear());
    }
}
