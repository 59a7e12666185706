/*
 * Starts a StandInHost with a fresh temporary config directory, then compares the mod's creative
 * tab with the item registry. The tab must list every item in the mo_mana namespace except the
 * wizard spawn egg, with no duplicates, and show the Tattoo of Attunement as its icon. The egg
 * must instead be appended to the vanilla spawn-egg tab and must spawn the wizard entity type.
 */
package dev.solbevan.mo_mana.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.registry.CreativeTabRegistry;
import dev.solbevan.mo_mana.entity.ModEntities;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Job 29: the mod's creative tab lists its items; the wizard spawn egg joins the spawn-egg tab. */
class ModItemsTest {

    @Test
    void creativeTabListsEveryItemAndTheEggSpawnsWizards() throws Exception {
        // The config directory is set before the host starts, so each run gets a new, empty
        // directory.
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana-tab").toString());
        StandInHost host = new StandInHost();
        host.start(false);
        // The supplier is read only after host.start, once its registration has run.
        Item egg = ModItems.WIZARD_SPAWN_EGG.get();

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ModItems.GROUP_KEY);
        // The display items stay empty until the tab's contents are built.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<Item> listed = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        // The egg is dropped from the expected set because it belongs to the spawn-egg tab.
        Set<Item> ours = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("mo_mana"))
                .map(BuiltInRegistries.ITEM::get).filter(item -> item != egg).collect(Collectors.toSet());
        // The size check catches an item listed twice, which the set comparison below would hide.
        assertEquals(ours.size(), listed.size());
        assertEquals(ours, Set.copyOf(listed));
        assertEquals(ModItems.TATTOO_OF_ATTUNEMENT.get(), tab.getIconItem().getItem());

        assertTrue(CreativeTabRegistry.appended(CreativeModeTabs.SPAWN_EGGS).contains(egg));
        assertEquals(ModEntities.WIZARD.get(), ((SpawnEggItem) egg).getDefaultType());
        host.stop();
    }
}
