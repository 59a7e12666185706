// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.SmithingRecipeInput (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SmithingRecipeInput(ItemStack template, ItemStack base, ItemStack addition) implements RecipeInput {
}
