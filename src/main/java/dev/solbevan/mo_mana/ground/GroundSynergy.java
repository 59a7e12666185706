/*
 * Pairs a manipulation with the ground effect type under an entity to pick a named synergy, which
 * brings a configurable damage multiplier, a particle burst with a sound, and a rate-limited
 * action-bar message. between scans the constants in declaration order and returns the first whose
 * manipulation id path and ground predicate both match. under resolves the ground beneath an
 * entity first. LAST_ANNOUNCED is a static map shared by all constants, keyed by player UUID and
 * cleared per player through forget.
 */
package dev.solbevan.mo_mana.ground;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Chemistry between spell forces and floor types. The grounded entity is the conductor:
 * destabilize arcs through wet, mobilize shatters the frozen, mobilize fans the burning.
 */
public enum GroundSynergy {
    /**
     * Only the path of the manipulation id is compared, not its namespace. CONDUCTION accepts
     * every ground type whose isWater is true.
     */
    CONDUCTION("destabilize", type -> type.isWater(), "destabilize", () -> ModSounds.GROUND_LIGHTNING, 0.7F, 1.6F) {
        @Override
        public double multiplier() {
            return MoManaConfig.get().groundEffects.wetDestabilizeMultiplier;
        }
    },
    /**
     * SHATTER and FANNED share the mobilize path, but their ground tests are FROZEN and BURNING,
     * so for a given ground at most one of them matches.
     */
    SHATTER("mobilize", type -> type == GroundEffectType.FROZEN, "extract", () -> ModSounds.GROUND_ICE, 0.9F, 0.8F) {
        @Override
        public double multiplier() {
            return MoManaConfig.get().groundEffects.frozenSlamMultiplier;
        }
    },
    FANNED("mobilize", type -> type == GroundEffectType.BURNING, "ignite", () -> ModSounds.GROUND_FIRE, 1.0F, 0.8F) {
        @Override
        public double multiplier() {
            return MoManaConfig.get().groundEffects.burningFanMultiplier;
        }
    };

    /**
     * Minimum gap, in game ticks, between two messages for the same player and synergy.
     */
    private static final int ANNOUNCE_INTERVAL_TICKS = 20;

    private final String manipulationPath;
    private final Predicate<GroundEffectType> ground;
    /**
     * Path of the manipulation whose particle look the cue's burst uses, resolved through
     * MoMana.id.
     */
    private final String look;

    public Component displayName() {
        return Component.translatable("synergy.mo_mana." + name().toLowerCase(Locale.ROOT));
    }

    @Nullable
    public static GroundSynergy between(@Nullable GroundEffectType ground,
            @Nullable ManaManipulation manipulation) {
        // A missing ground or manipulation, or ground effects disabled in config, means no
        // synergy.
        if (ground == null || manipulation == null || !MoManaConfig.get().groundEffects.enabled) {
            return null;
        }
        String path = manipulation.id().getPath();
        for (GroundSynergy synergy : values()) {
            if (synergy.manipulationPath.equals(path) && synergy.ground.test(ground)) {
                return synergy;
            }
        }
        return null;
    }

    @Nullable
    public static GroundSynergy under(@Nullable Entity entity, @Nullable ManaManipulation manipulation) {
        return entity == null ? null : between(GroundEffects.under(entity), manipulation);
    }

    /** Damage multiplier the conductor returns when a strike lands on its ground (1.0 = no synergy). */
    public static double multiplierUnder(@Nullable Entity entity, @Nullable ManaManipulation manipulation) {
        GroundSynergy synergy = under(entity, manipulation);
        // The result is clamped to at least 1.0, so a configured value below 1 cannot weaken a
        // strike; 0.5 becomes 1.0, while 2.0 stays 2.0.
        return synergy == null ? 1.0 : Math.max(1.0, synergy.multiplier());
    }

    public abstract double multiplier();

    // The body continues the force through the conductor: a burst at its feet and a keyed sound.
    private final float volume;
    private final float pitch;
    private final Supplier<SoundEvent> sound;

    GroundSynergy(String manipulationPath, Predicate<GroundEffectType> ground, String look,
            Supplier<SoundEvent> sound, float volume, float pitch) {
        this.manipulationPath = manipulationPath;
        this.ground = ground;
        this.look = look;
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    public void cue(ServerLevel level, Vec3 at) {
        // The burst sits 0.4 above the point, with spread 0.8 and 18 particles.
        SpellFx.burst(level,
                ManaManipulationRegistry.get(
                        MoMana.id(look)),
                at.add(0.0, 0.4, 0.0), 0.8, 18);
        // Passing null as the player excludes no one, so every nearby player hears the sound.
        level.playSound(null, at.x, at.y, at.z, sound.get(),
                SoundSource.PLAYERS, volume, pitch);
    }

    /** Named feedback for the caster, rate-limited per synergy so sustained strikes stay quiet. */
    public void announce(@Nullable ServerPlayer player) {
        if (player == null || !MoManaConfig.get().groundEffects.announceSynergies) {
            return;
        }
        long now = player.level().getGameTime();
        // Each player gets one slot per constant, indexed by ordinal and starting at zero.
        long[] lastPerSynergy = LAST_ANNOUNCED.computeIfAbsent(player.getUUID(),
                id -> new long[GroundSynergy.values().length]);
        // A zero slot means this synergy was never announced to the player. Otherwise, with the
        // last message at tick 100, tick 115 is skipped (gap 15) and tick 120 shows it. The true
        // flag shows the message on the action bar.
        if (lastPerSynergy[ordinal()] == 0L || now - lastPerSynergy[ordinal()] >= ANNOUNCE_INTERVAL_TICKS) {
            lastPerSynergy[ordinal()] = now;
            player.displayClientMessage(displayName().copy().withStyle(ChatFormatting.AQUA), true);
        }
    }

    public void announce(ServerLevel level, Vec3 at, @Nullable LivingEntity owner) {
        // The cue always plays. The message goes out only when the owner is a server player.
        cue(level, at);
        announce(owner instanceof ServerPlayer player ? player : null);
    }

    public static void forget(UUID player) {
        // Drops all of this player's timestamps, so the next synergy of any kind is announced at
        // once.
        LAST_ANNOUNCED.remove(player);
    }

    /** Per player, per synergy: last announced game tick. */
    private static final Map<UUID, long[]> LAST_ANNOUNCED =
            new ConcurrentHashMap<>();
}
