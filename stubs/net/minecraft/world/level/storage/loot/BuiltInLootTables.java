// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.storage.loot.BuiltInLootTables (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BuiltInLootTables {
    private BuiltInLootTables() {}

    /** The loot table registry's key (the registries the stand-in keeps hold no loot tables). */
    private static final ResourceKey<Registry<LootTable>> LOOT_TABLE = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("loot_table"));

    public static final ResourceKey<LootTable> SIMPLE_DUNGEON = register("chests/simple_dungeon");
    public static final ResourceKey<LootTable> ABANDONED_MINESHAFT = register("chests/abandoned_mineshaft");
    public static final ResourceKey<LootTable> DESERT_PYRAMID = register("chests/desert_pyramid");
    public static final ResourceKey<LootTable> JUNGLE_TEMPLE = register("chests/jungle_temple");
    public static final ResourceKey<LootTable> STRONGHOLD_CORRIDOR = register("chests/stronghold_corridor");
    public static final ResourceKey<LootTable> STRONGHOLD_LIBRARY = register("chests/stronghold_library");
    public static final ResourceKey<LootTable> WOODLAND_MANSION = register("chests/woodland_mansion");
    public static final ResourceKey<LootTable> ANCIENT_CITY = register("chests/ancient_city");
    public static final ResourceKey<LootTable> END_CITY_TREASURE = register("chests/end_city_treasure");

    /**
     * Only builds the key; the game also adds it to its set of built-in tables and throws on a
     * repeated path, and this stub does neither.
     */
    private static ResourceKey<LootTable> register(String path) {
        return ResourceKey.create(LOOT_TABLE, ResourceLocation.withDefaultNamespace(path));
    }
}
