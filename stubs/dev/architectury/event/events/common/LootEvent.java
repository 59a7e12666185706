// Stand-in for Architectury API 13 dev.architectury.event.events.common.LootEvent (host library, not its code): only the members mo_mana calls.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;

public interface LootEvent {
    /** Fired for each loot table as it loads; {@code builtin} is false when a data pack replaced it. */
    Event<ModifyLootTable> MODIFY_LOOT_TABLE = EventFactory.createLoop();

    interface ModifyLootTable {
        void modifyLootTable(ResourceKey<LootTable> key, LootTableModificationContext context, boolean builtin);
    }

    interface LootTableModificationContext {
        void addPool(LootPool pool);

        default void addPool(LootPool.Builder pool) {
            addPool(pool.build());
        }
    }
}
