// Stand-in for Minecraft 1.21.1 net.minecraft.core.particles.SimpleParticleType (host program, not its code).
package net.minecraft.core.particles;

/** A particle type with no options: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    protected SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter); }
}
