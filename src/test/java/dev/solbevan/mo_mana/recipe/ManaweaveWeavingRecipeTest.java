/*
 * Decodes the manaweave weaving smithing recipe from the mod's JSON data through its registered
 * serializer, once for the whole class. Beside it the test starts a host and registers two armour
 * items under vanilla ids with a diamond-like material. matches() builds a SmithingRecipeInput
 * from template, base and addition and asks the recipe whether it fits in the overworld. One test
 * assembles a woven robe and checks its WovenArmor component and chest-slot modifiers, and the
 * other checks the inputs the recipe refuses.
 */
package dev.solbevan.mo_mana.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.solbevan.mo_mana.item.ModComponents;
import dev.solbevan.mo_mana.item.ModItems;
import dev.solbevan.mo_mana.item.WovenArmor;
import dev.solbevan.mo_mana.mana.ManaAttributes;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Job 28: the weaving smithing recipe from the mod's data, and the woven piece's attributes. */
class ManaweaveWeavingRecipeTest {
    private static StandInHost host;
    private static SmithingRecipe recipe;
    private static Item chestplate;
    private static Item helmet;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana-weave").toString());
        host = new StandInHost();
        host.start(false);
        // A diamond-like donor: 8 armour on the chest, 3 on the head, toughness 2.
        Holder<ArmorMaterial> diamond = Holder.direct(new ArmorMaterial(Map.of(ArmorItem.Type.CHESTPLATE, 8, ArmorItem.Type.HELMET, 3),
                10, SoundEvents.ARMOR_EQUIP_LEATHER, () -> null, List.of(), 2.0f, 0.0f));
        // Because the item is registered under the vanilla id, the donor id stored in WovenArmor
        // is minecraft:diamond_chestplate.
        chestplate = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace("diamond_chestplate"),
                new ArmorItem(diamond, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
        helmet = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace("diamond_helmet"),
                new ArmorItem(diamond, ArmorItem.Type.HELMET, new Item.Properties()));
        // The recipe as the data pack declares it, decoded through its registered serializer.
        JsonObject json = JsonParser.parseReader(new InputStreamReader(ManaweaveWeavingRecipeTest.class
                .getResourceAsStream("/data/mo_mana/recipe/manaweave_weaving.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // The JSON "type" field selects the serializer. codec().codec() turns its MapCodec into a
        // Codec, and orElseThrow fails setup if the data does not parse.
        recipe = (SmithingRecipe) BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()))
                .codec().codec().parse(JsonOps.INSTANCE, json).result().orElseThrow();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    private static boolean matches(Item template, ItemStack base, Item addition) {
        return recipe.matches(new SmithingRecipeInput(new ItemStack(template), base, new ItemStack(addition)), host.server.overworld());
    }

    @Test
    void weavingTakesTheDonorsDefenceAndAddsManaBuffs() {
        ItemStack robe = new ItemStack(ModItems.MANAWEAVE_ROBE.get());
        assertTrue(matches(ModItems.STARWEAVERS_NEEDLE.get(), robe, chestplate));

        ItemStack woven = recipe.assemble(new SmithingRecipeInput(new ItemStack(ModItems.STARWEAVERS_NEEDLE.get()), robe,
                new ItemStack(chestplate)), null);

        assertEquals(ModItems.MANAWEAVE_ROBE.get(), woven.getItem());
        assertEquals(new WovenArmor(8.0, 2.0, ResourceLocation.withDefaultNamespace("diamond_chestplate")),
                woven.get(ModComponents.WOVEN_ARMOR.get()));
        // The input robe gains no component, so assemble returns a separate stack.
        assertFalse(robe.has(ModComponents.WOVEN_ARMOR.get()));
        Map<Holder<Attribute>, AttributeModifier> chest = new HashMap<>();
        woven.forEachModifier(EquipmentSlot.CHEST, chest::put);
        // The 8 armour and 2 toughness come from the donor chestplate's material.
        assertEquals(8.0, chest.get(Attributes.ARMOR).amount());
        assertEquals(2.0, chest.get(Attributes.ARMOR_TOUGHNESS).amount());
        AttributeModifier mana = chest.get(ManaAttributes.maxMana());
        assertEquals(0.25, mana.amount());
        // ADD_MULTIPLIED_BASE adds 25% of the base value: a base maximum of 100 becomes 125.
        assertEquals(AttributeModifier.Operation.ADD_MULTIPLIED_BASE, mana.operation());
        assertEquals(0.25, chest.get(ManaAttributes.manaRegen()).amount());
    }

    @Test
    void weavingNeedsTheNeedleAnArmourDonorAndTheSameSlot() {
        ItemStack robe = new ItemStack(ModItems.MANAWEAVE_ROBE.get());
        // A helmet is refused as a donor for a chest robe because the slots differ.
        assertFalse(matches(ModItems.STARWEAVERS_NEEDLE.get(), robe, helmet));
        // The template must be the needle; thread does not match.
        assertFalse(matches(ModItems.MANAWEAVE_THREAD.get(), robe, chestplate));
        assertFalse(matches(ModItems.STARWEAVERS_NEEDLE.get(), robe, ModItems.MANAWEAVE_ROBE.get()));
        // Neither another robe nor an emerald is accepted as a donor.
        assertFalse(matches(ModItems.STARWEAVERS_NEEDLE.get(), robe, Items.EMERALD));
        // The base must be a manaweave piece, not the armour itself.
        assertFalse(matches(ModItems.STARWEAVERS_NEEDLE.get(), new ItemStack(chestplate), chestplate));
        // A hood paired with a helmet matches, so the rule is the same slot, not the chest alone.
        assertTrue(matches(ModItems.STARWEAVERS_NEEDLE.get(), new ItemStack(ModItems.MANAWEAVE_HOOD.get()), helmet));
    }
}
