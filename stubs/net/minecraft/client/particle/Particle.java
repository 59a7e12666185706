// Stand-in for Minecraft 1.21.1 net.minecraft.client.particle.Particle (host program, not its code): only the members mo_mana calls. The stand-in makes no particles.
package net.minecraft.client.particle;

public abstract class Particle {
}
