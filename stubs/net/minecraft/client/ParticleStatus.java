// Stand-in for Minecraft 1.21.1 net.minecraft.client.ParticleStatus (host program, not its code).
package net.minecraft.client;

public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
