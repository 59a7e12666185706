// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.Items (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    private Items() {}

    /** What an empty stack holds. */
    public static final Item AIR = register("air");
    public static final Item EMERALD = register("emerald");

    private static Item register(String id) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), new Item(new Item.Properties()));
    }
}
