/*
 * Checks the attribute modifiers a Manaweave stack gives for a slot, and the texture override
 * stored in its custom data under armor_model_api. An unwoven hood shows the base values. A woven,
 * dyed robe worn for one tick must show its woven armour and the dyed texture. Undyeing it and
 * ticking again must drop the texture, while the player keeps the woven armour values.
 */
package dev.solbevan.mo_mana.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.solbevan.mo_mana.mana.ManaAttributes;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;

import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Job 28: a worn Manaweave piece keeps its woven attributes and its dyed texture in step. */
class ManaweaveArmorItemTest {

    /**
     * The modifiers are collected by attribute into a HashMap, so a later modifier for the same
     * attribute replaces an earlier one and each check reads a single amount.
     */
    private static Map<Holder<Attribute>, AttributeModifier> modifiers(ItemStack stack, EquipmentSlot slot) {
        Map<Holder<Attribute>, AttributeModifier> map = new HashMap<>();
        stack.forEachModifier(slot, map::put);
        return map;
    }

    /**
     * getOrDefault with CustomData.EMPTY and CompoundTag.getCompound both return an empty compound
     * when nothing is stored, so a missing override reads as an empty tag rather than failing.
     */
    private static CompoundTag overrides(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound("armor_model_api");
    }

    @Test
    void wornPieceKeepsWovenModifiersAndDyedTexture() throws Exception {
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana-weave").toString());
        StandInHost host = new StandInHost();
        host.start(false);

        // Unwoven: the material's armour plus the mana buffs.
        Map<Holder<Attribute>, AttributeModifier> hood = modifiers(new ItemStack(ModItems.MANAWEAVE_HOOD.get()), EquipmentSlot.HEAD);
        // The unwoven hood gives 1 armour from its material and 0.25 max mana from the mana buffs.
        assertEquals(1.0, hood.get(Attributes.ARMOR).amount());
        assertEquals(0.25, hood.get(ManaAttributes.maxMana()).amount());

        // A woven robe as loaded from a save (the woven stats only), dyed, worn for a tick.
        ItemStack robe = new ItemStack(ModItems.MANAWEAVE_ROBE.get());
        // Only the woven component is set, as a save would hold it: 6 armour, 1 toughness and an
        // iron chestplate id. The worn tick must turn this into the modifiers checked below.
        robe.set(ModComponents.WOVEN_ARMOR.get(), new WovenArmor(6.0, 1.0, ResourceLocation.withDefaultNamespace("iron_chestplate")));
        // Any dye colour should lead the worn tick to write the black-and-white texture path that
        // is asserted below.
        robe.set(DataComponents.DYED_COLOR, new DyedItemColor(0x3366CC, true));
        host.player.setItemSlot(EquipmentSlot.CHEST, robe);
        host.tick(1);

        Map<Holder<Attribute>, AttributeModifier> chest = modifiers(robe, EquipmentSlot.CHEST);
        assertEquals(6.0, chest.get(Attributes.ARMOR).amount());
        assertEquals(1.0, chest.get(Attributes.ARMOR_TOUGHNESS).amount());
        assertEquals(0.25, chest.get(ManaAttributes.manaRegen()).amount());
        assertEquals("mo_mana:textures/armor/manaweave_bw.png", overrides(robe).getString("texture"));

        // Undyed, the piece gives the dyed texture back.
        robe.remove(DataComponents.DYED_COLOR);
        // With the colour removed, the next worn tick must take the texture key out of the
        // override compound again.
        host.tick(1);
        assertFalse(overrides(robe).contains("texture"));
        // Worn, the woven stats are the wearer's.
        assertEquals(6.0, host.player.getAttributeValue(Attributes.ARMOR), 1e-9);
        assertEquals(1.0, host.player.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-9);
        host.stop();
    }
}
