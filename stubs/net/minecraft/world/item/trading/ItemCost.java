// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.trading.ItemCost (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;

/** A count of one item asked as a price. */
public record ItemCost(Item item, int count) {
}
