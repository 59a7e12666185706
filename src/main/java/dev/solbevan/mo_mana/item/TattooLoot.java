package dev.solbevan.mo_mana.item;

import dev.architectury.event.events.common.LootEvent;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;

/** Adds a chance of one tattoo, of any type alike, to dungeon and temple chests. */
public final class TattooLoot {
    private TattooLoot() {}

    private static final float CHANCE = 0.2f;

    private static final Set<ResourceKey<LootTable>> TABLES = Set.of(
            BuiltInLootTables.SIMPLE_DUNGEON, BuiltInLootTables.ABANDONED_MINESHAFT,
            BuiltInLootTables.DESERT_PYRAMID, BuiltInLootTables.JUNGLE_TEMPLE,
            BuiltInLootTables.STRONGHOLD_LIBRARY, BuiltInLootTables.WOODLAND_MANSION);

    public static void register() {
        // Only the built-in tables; a data pack that replaces one keeps its own contents.
        LootEvent.MODIFY_LOOT_TABLE.register((key, context, builtin) -> {
            if (!builtin || !TABLES.contains(key)) return;
            LootPool.Builder pool = LootPool.lootPool().when(LootItemRandomChanceCondition.randomChance(CHANCE));
            for (TattooType type : TattooType.values()) {
                pool.add(LootItem.lootTableItem(ModItems.of(type)));
            }
            context.addPool(pool);
        });
    }
}
