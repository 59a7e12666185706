// Stand-in for Minecraft 1.21.1 net.minecraft.world.DifficultyInstance (host program, not its code): only the members mo_mana calls.
package net.minecraft.world;

/** Used by mo_mana only as a parameter type of Mob.finalizeSpawn. */
public class DifficultyInstance {
}
