// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.storage.loot.predicates.LootItemCondition (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;

/** A condition on a loot roll; the stand-in's rolls carry only a random. */
public interface LootItemCondition {
    boolean test(RandomSource random);

    interface Builder {
        LootItemCondition build();
    }
}
