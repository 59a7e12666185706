// Stand-in for Minecraft 1.21.1 net.minecraft.core.particles.ParticleType (host program, not its code): only the members mo_mana calls.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {}
}
