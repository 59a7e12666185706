package dev.solbevan.mo_mana.item;

import dev.architectury.event.events.common.LootEvent;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;

/** Adds a rare staff, of any school alike, to the chests of the deepest structures. */
public final class StaffLoot {
    private StaffLoot() {}

    private static final float CHANCE = 0.1f;

    private static final Set<ResourceKey<LootTable>> TABLES = Set.of(
            BuiltInLootTables.STRONGHOLD_LIBRARY, BuiltInLootTables.WOODLAND_MANSION,
            BuiltInLootTables.ANCIENT_CITY, BuiltInLootTables.END_CITY_TREASURE);

    public static void register() {
        // Only the built-in tables; a data pack that replaces one keeps its own contents.
        LootEvent.MODIFY_LOOT_TABLE.register((key, context, builtin) -> {
            if (!builtin || !TABLES.contains(key)) return;
            LootPool.Builder pool = LootPool.lootPool().when(LootItemRandomChanceCondition.randomChance(CHANCE));
            for (SpellSchool school : SpellSchool.values()) {
                pool.add(LootItem.lootTableItem(ModItems.staffOf(school)));
            }
            context.addPool(pool);
        });
    }
}
