// Stand-in for Minecraft 1.21.1 net.minecraft.world.InteractionHand (host program, not its code): only the members mo_mana calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
