// Stand-in for the rpg_foundation armour API net.rpg_foundation.armor_api.client.ArmorRenderers (third-party library, not its code): only the members mo_mana calls.
package net.rpg_foundation.armor_api.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** Binds armour items to the renderer that draws them when worn. */
public final class ArmorRenderers {
    private static final Map<Item, GeoArmorRenderer> RENDERERS = new HashMap<>();

    private ArmorRenderers() {
    }

    public static void register(GeoArmorRenderer renderer, ItemLike... items) {
        for (ItemLike item : items) {
            RENDERERS.put(item.asItem(), renderer);
        }
    }

    /** Stand-in only: the renderer bound to an item, or null. */
    public static GeoArmorRenderer get(Item item) {
        return RENDERERS.get(item);
    }
}
