/*
 * Registers the tattoo trades. Clerics at level 3 sell a random tattoo for 16 emeralds. At level 5
 * they sell annulment for 24 and rebirth for 48. Wandering traders may sell a random tattoo for
 * 20.
 */
package dev.solbevan.mo_mana.item;

import dev.architectury.registry.level.entity.trade.TradeRegistry;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

/** Clerics sell tattoos and the means to remove them; wandering traders sometimes carry a tattoo. */
public final class TattooTrades {
    private TattooTrades() {}

    public static void register() {
        TradeRegistry.registerVillagerTrade(VillagerProfession.CLERIC, 3,
                (trader, random) -> offer(randomTattoo(random), 16));
        TradeRegistry.registerVillagerTrade(VillagerProfession.CLERIC, 5,
                (trader, random) -> offer(new ItemStack(ModItems.TATTOO_OF_ANNULMENT.get()), 24),
                (trader, random) -> offer(new ItemStack(ModItems.TATTOO_OF_REBIRTH.get()), 48));
        // The true flag puts this offer in the wandering trader's rare pool.
        TradeRegistry.registerTradeForWanderingTrader(true,
                (trader, random) -> offer(randomTattoo(random), 20));
    }

    private static ItemStack randomTattoo(RandomSource random) {
        // The type is rolled each time the factory runs, uniformly over all eleven TattooType
        // values, so different traders can offer different tattoos.
        TattooType[] types = TattooType.values();
        return new ItemStack(ModItems.of(types[random.nextInt(types.length)]));
    }

    /** One item for emeralds: 4 uses, 15 villager xp. */
    private static MerchantOffer offer(ItemStack result, int emeralds) {
        // 0.05 is the price multiplier that demand and reputation adjust the emerald cost by.
        return new MerchantOffer(new ItemCost(Items.EMERALD, emeralds), result, 4, 15, 0.05f);
    }
}
