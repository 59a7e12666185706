package dev.solbevan.mo_mana.recipe;

import com.mojang.serialization.MapCodec;

import dev.solbevan.mo_mana.item.ManaweaveArmor;
import dev.solbevan.mo_mana.item.ManaweaveArmorItem;
import dev.solbevan.mo_mana.item.ModItems;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.Level;

/**
 * Smithing recipe that weaves a donor armor piece into a Manaweave armor piece, with a
 * Starweaver's needle as the template. The donor must fit the same armor slot as the base;
 * the result is built by {@link ManaweaveArmor#weave}.
 */
public final class ManaweaveWeavingRecipe implements SmithingRecipe {

    /** Stateless: one shared instance serves every use. */
    public static final ManaweaveWeavingRecipe INSTANCE = new ManaweaveWeavingRecipe();

    /**
     * INSTANCE is declared above, so it is already set when these codecs capture it; moving this
     * field first would make them yield null.
     */
    public static final RecipeSerializer<ManaweaveWeavingRecipe> SERIALIZER =
        new RecipeSerializer<>() {
            // Both codecs carry no data and always yield the shared instance.
            private final MapCodec<ManaweaveWeavingRecipe> codec = MapCodec.unit(INSTANCE);
            private final StreamCodec<RegistryFriendlyByteBuf, ManaweaveWeavingRecipe> packetCodec = StreamCodec.unit(INSTANCE);

            @Override
            public MapCodec<ManaweaveWeavingRecipe> codec() {
                return codec;
            }

            @Override
            public StreamCodec<RegistryFriendlyByteBuf, ManaweaveWeavingRecipe> streamCodec() {
                return packetCodec;
            }
        };

    /**
     * Private, so INSTANCE stays the only instance.
     */
    private ManaweaveWeavingRecipe() {
    }

    @Override
    public boolean matches(SmithingRecipeInput input, Level level) {
        // The slot comparison runs only after all three ingredient checks pass, and keeps a donor
        // from being woven into a piece for another slot.
        return isTemplateIngredient(input.template())
            && isBaseIngredient(input.base())
            && isAdditionIngredient(input.addition())
            && ManaweaveArmor.armorSlot(input.base()) == ManaweaveArmor.armorSlot(input.addition());
    }

    /**
     * assemble delegates here, so both paths build the same woven result.
     */
    public ItemStack craft(SmithingRecipeInput input, HolderLookup.Provider lookup) {
        return ManaweaveArmor.weave(input.base(), input.addition());
    }

    /** Preview result; the actual result is built by {@link #craft}. */
    @Override
    public ItemStack getResultItem(HolderLookup.Provider lookup) {
        return new ItemStack(ModItems.MANAWEAVE_ROBE.get());
    }

    @Override
    public boolean isTemplateIngredient(ItemStack stack) {
        return stack.is(ModItems.STARWEAVERS_NEEDLE.get());
    }

    /** Any Manaweave armor piece. */
    @Override
    public boolean isBaseIngredient(ItemStack stack) {
        return stack.getItem() instanceof ManaweaveArmorItem;
    }

    @Override
    public boolean isAdditionIngredient(ItemStack stack) {
        return ManaweaveArmor.isDonor(stack);
    }

    @Override
    public boolean isIncomplete() {
        // Ingredients are tested in code rather than loaded from data, so nothing can be missing.
        return false;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Resolves through the registry, so ModRecipes.register must have run before this is
        // called.
        return ModRecipes.MANAWEAVE_WEAVING.get();
    }

    @Override
    public ItemStack assemble(SmithingRecipeInput input, HolderLookup.Provider provider) {
        return craft(input, provider);
    }
}
