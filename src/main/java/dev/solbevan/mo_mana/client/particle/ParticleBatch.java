package dev.solbevan.mo_mana.client.particle;

import net.minecraft.core.particles.ParticleOptions;

/**
 * One particle type in one emission shape. {@code extent} is the shape's radius (or length, or the
 * cone's spread), {@code height} its rise, {@code turns} a helix's windings and {@code arms} a star's
 * points (at least 1).
 */
public record ParticleBatch(ParticleOptions particle, Shape shape, Alignment alignment, int count,
                            double verticalOffset, double jitter, double speed, double speedVariance,
                            double extent, double height, double turns, int arms, boolean invert) {

    public enum Shape { POINT, RING, DISC, SPHERE, DISC_BURST, SPHERE_BURST, PILLAR, PIPE, HELIX, STAR, CONE, LINE }

    /** Whether radial shapes lie flat on the ground or across the spell's direction. */
    public enum Alignment { HORIZONTAL, FORWARD }

    /** A batch of {@code count} particles in a shape of radius {@code extent}; the rest start plain. */
    public static ParticleBatch of(ParticleOptions particle, Shape shape, Alignment alignment, int count,
                                   double extent, double speed) {
        return new ParticleBatch(particle, shape, alignment, count, 0.0, 0.0, speed, 0.0, extent, 0.0, 1.0, 1, false);
    }

    public ParticleBatch rising(double verticalOffset, double height) {
        return new ParticleBatch(particle, shape, alignment, count, verticalOffset, jitter, speed, speedVariance,
                extent, height, turns, arms, invert);
    }

    public ParticleBatch loose(double jitter, double speedVariance) {
        return new ParticleBatch(particle, shape, alignment, count, verticalOffset, jitter, speed, speedVariance,
                extent, height, turns, arms, invert);
    }

    public ParticleBatch wound(double turns, int arms) {
        return new ParticleBatch(particle, shape, alignment, count, verticalOffset, jitter, speed, speedVariance,
                extent, height, turns, arms, invert);
    }

    public ParticleBatch inward() {
        return new ParticleBatch(particle, shape, alignment, count, verticalOffset, jitter, speed, speedVariance,
                extent, height, turns, arms, true);
    }
}
