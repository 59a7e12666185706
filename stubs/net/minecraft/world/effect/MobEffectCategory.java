// Stand-in for Minecraft 1.21.1 net.minecraft.world.effect.MobEffectCategory (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
