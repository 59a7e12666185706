// Stand-in for Architectury API 13 dev.architectury.registry.level.entity.trade.TradeRegistry (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry.level.entity.trade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;

/** Trades added to villagers of a profession and level (1..5), and to the wandering trader. */
public final class TradeRegistry {
    private static final Map<VillagerProfession, Map<Integer, List<VillagerTrades.ItemListing>>> VILLAGER = new HashMap<>();
    private static final Map<Boolean, List<VillagerTrades.ItemListing>> WANDERING = new HashMap<>();

    private TradeRegistry() {
    }

    public static void registerVillagerTrade(VillagerProfession profession, int level, VillagerTrades.ItemListing... trades) {
        VILLAGER.computeIfAbsent(profession, key -> new HashMap<>())
                .computeIfAbsent(level, key -> new ArrayList<>()).addAll(List.of(trades));
    }

    public static void registerTradeForWanderingTrader(boolean rare, VillagerTrades.ItemListing... trades) {
        WANDERING.computeIfAbsent(rare, key -> new ArrayList<>()).addAll(List.of(trades));
    }

    /** Stand-in only: the trades added for a profession at a level. */
    public static List<VillagerTrades.ItemListing> villagerTrades(VillagerProfession profession, int level) {
        return VILLAGER.getOrDefault(profession, Map.of()).getOrDefault(level, List.of());
    }

    /** Stand-in only: the trades added to the wandering trader's rare or common list. */
    public static List<VillagerTrades.ItemListing> wanderingTrades(boolean rare) {
        return WANDERING.getOrDefault(rare, List.of());
    }
}
