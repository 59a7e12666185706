// Stand-in for Architectury API 13 dev.architectury.registry.client.rendering.ColorHandlerRegistry (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry.client.rendering;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class ColorHandlerRegistry {
    /** The suppliers are resolved when asked, as the items may not be registered yet. */
    private static final Map<Supplier<? extends ItemLike>, ItemColor> ITEM_COLORS = new LinkedHashMap<>();

    private ColorHandlerRegistry() {
    }

    @SafeVarargs
    public static void registerItemColors(ItemColor color, Supplier<? extends ItemLike>... items) {
        for (Supplier<? extends ItemLike> item : items) ITEM_COLORS.put(item, color);
    }

    /** Stand-in only: the colour handler registered for an item, or null. */
    public static ItemColor getItemColor(Item item) {
        for (Map.Entry<Supplier<? extends ItemLike>, ItemColor> entry : ITEM_COLORS.entrySet()) {
            if (entry.getKey().get().asItem() == item) return entry.getValue();
        }
        return null;
    }
}
