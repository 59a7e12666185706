// Stand-in for Minecraft 1.21.1 net.minecraft.world.damagesource.DamageType (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
