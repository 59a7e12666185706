// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.UseAnim (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.item;

public enum UseAnim { NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH }
