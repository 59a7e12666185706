/*
 * Plays server-sent spell particle patterns on the client. accept resolves the pattern,
 * manipulation and style, fires an immediate impact effect through WorldFx, and queues each
 * pattern step with an absolute due tick. tick emits each due step through ParticleBatchRenderer,
 * thinning particles by the density setting and sending each one to WorldFx as a styled mote. The
 * shared static queue ties each entry to the level it was queued in.
 */
package dev.solbevan.mo_mana.client.particle;

import dev.solbevan.mo_mana.client.fx.CastFxStyle;
import dev.solbevan.mo_mana.client.fx.CastFxStyles;
import dev.solbevan.mo_mana.client.fx.MoManaFx;
import dev.solbevan.mo_mana.client.fx.WorldFx;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Client playback controller for particle patterns.
 *
 * <p>It owns only timing: each step of a pattern is queued with its delay and emitted once the
 * client level's game time reaches it.</p>
 */
public final class SpellParticlePatternPlayer {
    /**
     * Entries leave only when emitted, when their level is no longer current, or on clear.
     */
    private static final List<PendingBatch> PENDING = new ArrayList<>();

    private SpellParticlePatternPlayer() {
    }

    /**
     * Converts a packet into immediate and delayed particle emissions.
     *
     * @param client live client used for its current level
     * @param payload particle description received from the server
     */
    public static void accept(Minecraft client, SpellParticlePatternS2CPayload payload) {
        ClientLevel world = client.level;
        // Without a level the packet is dropped, not queued.
        if (world == null) {
            return;
        }
        ParticlePattern pattern = SpellParticlePatterns.create(payload);
        ManaManipulation manipulation = ManaManipulationRegistry.get(payload.manipulation());
        CastFxStyle style = CastFxStyles.maybeCatastrophic(CastFxStyles.of(manipulation), payload.catastrophe());
        // Stays null for an unknown manipulation, and then no mote counts as primary.
        ParticleOptions primary = manipulation == null ? null : manipulation.impactParticle();
        WorldFx.impact(style, payload.form().getPath(), payload.origin(), payload.radius(),
                payload.tier(), payload.seed());
        // Delays become absolute game times, so a zero-delay step fires on the next tick call, not
        // here.
        long now = world.getGameTime();
        int stepIndex = 0;
        for (ParticlePattern.Step step : pattern.steps()) {
            // Each step gets its own seed: the payload seed plus a fixed constant times the
            // 1-based step number, so steps do not repeat one another's random layout.
            PENDING.add(new PendingBatch(world, now + step.delayTicks(), payload.origin(),
                    payload.direction(), step.batch(),
                    payload.seed() + 0x9E3779B97F4A7C15L * (++stepIndex), style, primary));
        }
    }

    /**
     * Emits due batches for the current client level.
     *
     * @param client live client
     */
    public static void tick(Minecraft client) {
        ClientLevel current = client.level;
        if (current == null) {
            // With no level, everything queued is discarded.
            PENDING.clear();
            return;
        }
        var iterator = PENDING.iterator();
        while (iterator.hasNext()) {
            PendingBatch pending = iterator.next();
            // Entries from an earlier level are dropped, not replayed.
            if (pending.world() != current) {
                iterator.remove();
                continue;
            }
            if (current.getGameTime() < pending.atTick()) {
                continue;
            }
            // Read once per batch. Below 1, each particle survives with that probability, so 0.25
            // keeps about a quarter. The level's random is used, so the seeded layout is
            // untouched.
            float density = MoManaFx.density();
            ParticleBatchRenderer.emit(pending.origin(), pending.direction(), pending.batch(),
                    pending.seed(), (type, position, velocity) -> {
                if (density < 1.0f && current.random.nextFloat() > density) {
                    return;
                }
                WorldFx.patternMote(pending.style(), type.equals(pending.primary()), position,
                        velocity);
            });
            // Removed after emission, so each step plays once.
            iterator.remove();
        }
    }

    /**
     * Clears queued emissions.
     */
    public static void clear() {
        PENDING.clear();
    }

    private record PendingBatch(ClientLevel world, long atTick, Vec3 origin,
                                Vec3 direction, ParticleBatch batch, long seed,
                                CastFxStyle style, @Nullable ParticleOptions primary) {
    }
}
