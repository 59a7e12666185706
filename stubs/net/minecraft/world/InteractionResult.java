// Stand-in for Minecraft 1.21.1 net.minecraft.world.InteractionResult (host program, not its code): only the members mo_mana calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    SUCCESS_NO_ITEM_USED,
    CONSUME,
    CONSUME_PARTIAL,
    PASS,
    FAIL;
}
