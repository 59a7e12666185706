// Stand-in for Minecraft 1.21.1 net.minecraft.world.inventory.ClickAction (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.inventory;

public enum ClickAction {
    PRIMARY,
    SECONDARY
}
