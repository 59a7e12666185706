// Stand-in for Minecraft 1.21.1 net.minecraft.world.inventory.Slot (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

/** A menu slot; the stand-in keeps no container behind it. */
public class Slot {
    public boolean mayPickup(Player player) { return true; }
}
