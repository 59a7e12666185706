// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.storage.loot.LootTable (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level.storage.loot;

/** A loot table; the mod only names tables by key and adds pools through the loot event. */
public class LootTable {
}
