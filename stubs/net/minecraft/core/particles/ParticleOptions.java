// Stand-in for Minecraft 1.21.1 net.minecraft.core.particles.ParticleOptions (host program, not its code).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
