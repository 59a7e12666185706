/*
 * Builds the particle display for a spell impact the server sends: the payload's manipulation
 * picks the main particle, tier and radius set the particle count, power sets the speed, and the
 * form's path selects which batches are queued and after how many ticks. The steps are returned as
 * a ParticlePattern for the caller to play.
 */
package dev.solbevan.mo_mana.client.particle;

import dev.solbevan.mo_mana.client.particle.ParticleBatch.Alignment;
import dev.solbevan.mo_mana.client.particle.ParticleBatch.Shape;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;

/**
 * The particle display of a spell's impact, by its form: the family's impact particle is the main
 * layer and enchanting glyphs the accent. Higher tiers and wider radii throw more particles; more
 * power throws them faster.
 */
public final class SpellParticlePatterns {
    private static final ParticleOptions ACCENT = ParticleTypes.ENCHANT;

    private SpellParticlePatterns() {
    }

    public static ParticlePattern create(SpellParticlePatternS2CPayload payload) {
        ManaManipulation family = ManaManipulationRegistry.get(payload.manipulation());
        // An unknown manipulation id falls back to the enchant accent for the main layer as well,
        // so the display still plays.
        ParticleOptions main = family == null ? ACCENT : family.impactParticle();
        int tier = Mth.clamp(payload.tier(), 0, 2);
        double r = payload.radius();
        // The count grows with tier and the square root of radius, with radius floored at 0.25 and
        // the result capped at 120; tier 1 with radius 4 gives 22 × 2 = 44, tier 2 with radius 0.1
        // gives 32 × 0.5 = 16.
        int n = (int) Math.min(120, (12 + 10 * tier) * Math.sqrt(Math.max(0.25, r)));
        // Power 0 gives a pace of 0.5, power 1 gives 1.0, and power 3 or more is held at 2.0.
        double pace = Math.min(2.0, 0.5 + 0.5 * payload.power());
        List<ParticlePattern.Step> steps = new ArrayList<>();
        // The form is matched by its path alone, ignoring the namespace; any unlisted form gets a
        // single forward sphere burst.
        switch (payload.form().getPath()) {
            case "projectile" -> {
                step(steps, 0, ParticleBatch.of(main, Shape.SPHERE_BURST, Alignment.FORWARD, n, 0.0, (0.18 + 0.05 * tier) * pace));
                step(steps, 0, ParticleBatch.of(ACCENT, Shape.POINT, Alignment.FORWARD, n / 3, 0.0, 0.05).loose(0.2 * r, 0.03));
                step(steps, 2, ParticleBatch.of(main, Shape.RING, Alignment.FORWARD, n / 2, 0.6 * r, 0.05 * pace));
            }
            case "blast" -> {
                step(steps, 0, ParticleBatch.of(main, Shape.DISC_BURST, Alignment.HORIZONTAL, n, 0.0, 0.3 * pace));
                step(steps, 2, ParticleBatch.of(ACCENT, Shape.RING, Alignment.HORIZONTAL, n, r, 0.02));
                // Delays count from the display's start, so this pillar appears four ticks after
                // the burst, with a rise of 1.5 at tier 0 and 3.5 at tier 2.
                step(steps, 4, ParticleBatch.of(main, Shape.PILLAR, Alignment.HORIZONTAL, n / 2, 0.5 * r, 0.05 * pace)
                        .rising(0.0, 1.5 + tier));
            }
            case "nova" -> {
                step(steps, 0, ParticleBatch.of(main, Shape.RING, Alignment.HORIZONTAL, n, 0.6, 0.35 * pace));
                step(steps, 3, ParticleBatch.of(main, Shape.RING, Alignment.HORIZONTAL, n, r, 0.05 * pace));
                step(steps, 6, ParticleBatch.of(ACCENT, Shape.HELIX, Alignment.HORIZONTAL, n / 2, 0.5 * r, 0.05)
                        .rising(0.0, 2.0).wound(2.0, 1));
            }
            case "summon" -> {
                step(steps, 0, ParticleBatch.of(ACCENT, Shape.PIPE, Alignment.HORIZONTAL, n, 0.8, 0.05).rising(0.0, 2.0));
                step(steps, 2, ParticleBatch.of(main, Shape.SPHERE, Alignment.HORIZONTAL, n / 2, 0.6, 0.08).inward());
            }
            case "rune" -> {
                step(steps, 0, ParticleBatch.of(main, Shape.STAR, Alignment.HORIZONTAL, n, r, 0.02).wound(1.0, 5));
                step(steps, 3, ParticleBatch.of(ACCENT, Shape.CONE, Alignment.FORWARD, n / 2, 0.3, 0.2 * pace));
            }
            default -> step(steps, 0, ParticleBatch.of(main, Shape.SPHERE_BURST, Alignment.FORWARD, n, 0.0, 0.2 * pace));
        }
        return new ParticlePattern(steps);
    }

    private static void step(List<ParticlePattern.Step> steps, int delayTicks, ParticleBatch batch) {
        steps.add(new ParticlePattern.Step(delayTicks, batch));
    }
}
