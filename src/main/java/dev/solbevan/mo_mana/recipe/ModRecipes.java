/*
 * Registers mo_mana's recipe serializers through an Architectury DeferredRegister. Entries are
 * declared as suppliers when the class loads, and register() hands them to the platform registry.
 */
package dev.solbevan.mo_mana.recipe;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;

/**
 * mo_mana's own recipe serializers.
 */
public final class ModRecipes {

    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
        DeferredRegister.create("mo_mana", Registries.RECIPE_SERIALIZER);

    /** Serializer for the Manaweave weaving recipe. */
    public static final RegistrySupplier<RecipeSerializer<ManaweaveWeavingRecipe>> MANAWEAVE_WEAVING =
        SERIALIZERS.register(MoMana.id("manaweave_weaving"), () -> ManaweaveWeavingRecipe.SERIALIZER);

    private ModRecipes() {
    }

    /**
     * Registers every entry declared on SERIALIZERS; the suppliers, such as MANAWEAVE_WEAVING,
     * resolve only after this has run.
     */
    public static void register() {
        SERIALIZERS.register();
    }
}
