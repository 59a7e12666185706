/*
 * Holds the Manaweave armor geometry and texture locations and turns the registered Manaweave
 * pieces into arrays for client hooks. pieces resolves each supplier to its item.
 * registerItemColors registers one tint handler for all pieces at once.
 */
package dev.solbevan.mo_mana.client.render;

import dev.architectury.registry.client.rendering.ColorHandlerRegistry;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.item.ModItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.ItemLike;

/**
 * Shared model and texture locations for the Manaweave armor pieces, plus their item tinting.
 */
public final class ManaweaveModels {
    public static final ResourceLocation GEO = MoMana.id("geo/manaweave_armor.geo.json");
    public static final ResourceLocation TEXTURE = MoMana.id("textures/armor/manaweave.png");

    private ManaweaveModels() {
    }

    /**
     * Resolves each supplier with get and returns the items in the order the list gives them.
     */
    public static ItemLike[] pieces() {
        return ModItems.manaweavePieces()
                .stream()
                .map(Supplier::get)
                .toArray(ItemLike[]::new);
    }

    /** Tints tint index 0 of all pieces with their dye colour. */
    public static void registerItemColors() {
        List<RegistrySupplier<Item>> pieces = ModItems.manaweavePieces();
        // Any tint index other than 0 gets opaque white, which leaves that layer untinted; an
        // undyed stack at index 0 also falls back to opaque white.
        ColorHandlerRegistry.registerItemColors(
                (stack, tintIndex) -> tintIndex == 0 ? DyedItemColor.getOrDefault(stack, 0xFFFFFFFF) : 0xFFFFFFFF,
                pieces.toArray(RegistrySupplier[]::new));
    }
}
