// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.RecipeInput (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.item.crafting;

public interface RecipeInput {
}
