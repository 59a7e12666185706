// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.Ingredient (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/** Any one of a list of items. */
public final class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;

    private Ingredient(List<Item> items) { this.items = items; }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList());
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        return stack != null && (items.isEmpty() ? stack.isEmpty() : items.stream().anyMatch(stack::is));
    }
}
