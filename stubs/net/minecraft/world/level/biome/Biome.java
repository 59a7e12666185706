// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.biome.Biome (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level.biome;

/** A biome; the stand-in world has no world generation, so it carries nothing. */
public final class Biome {
}
