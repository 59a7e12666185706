/*
 * Drinks a lesser mana potion from 10 mana and checks the one-tick boundary where the drink
 * finishes. After 31 ticks both potions remain, and the 32nd tick uses one and adds about 25 mana.
 * A greater potion drunk from 90 then has to stop at max mana.
 */
package dev.solbevan.mo_mana.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;

import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Job 29: a mana potion, drunk over its use time, restores a share of max mana. */
class ManaPotionItemTest {

    @Test
    void drinkingRestoresAShareOfMaxManaUpToTheMaximum() throws Exception {
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana-potion").toString());
        StandInHost host = new StandInHost();
        host.start(false);
        ServerPlayer player = host.player;
        ManaData mana = ManaManager.of(player);
        mana.setCurrentMana(10.0);
        Item lesser = ModItems.LESSER_POTION_OF_MANA.get();
        ItemStack potions = new ItemStack(lesser, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, potions);

        // CONSUME means the drink has only started. Mana is restored when the use time runs out,
        // not on this call.
        assertEquals(InteractionResult.CONSUME, lesser.use(player.level(), player, InteractionHand.MAIN_HAND).getResult());
        host.tick(31);
        assertEquals(2, potions.getCount());
        // Read on the last tick before the drink finishes, so the difference measured next is the
        // potion's share plus at most one tick of regen.
        double before = mana.getCurrentMana();
        host.tick(1);
        assertEquals(1, potions.getCount());
        // A quarter of the 100 max, plus at most one tick of regen.
        assertEquals(25.0, mana.getCurrentMana() - before, 0.2);

        // At 90 out of 100, a restore larger than 10 would overshoot, so the final check shows the
        // result is capped at max mana.
        mana.setCurrentMana(90.0);
        Item greater = ModItems.GREATER_POTION_OF_MANA.get();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(greater));
        greater.use(player.level(), player, InteractionHand.MAIN_HAND);
        host.tick(32);
        assertEquals(mana.getMaxMana(), mana.getCurrentMana(), 1e-9);
        host.stop();
    }
}
