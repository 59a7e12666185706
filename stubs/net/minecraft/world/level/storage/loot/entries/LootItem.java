// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.storage.loot.entries.LootItem (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** A pool entry giving one item, chosen by its weight. */
public record LootItem(Item item, int weight) {
    public static Builder lootTableItem(ItemLike item) { return new Builder(item.asItem()); }

    public static class Builder {
        private final Item item;
        private int weight = 1;

        Builder(Item item) { this.item = item; }

        public Builder setWeight(int weight) {
            this.weight = weight;
            return this;
        }

        public LootItem build() { return new LootItem(item, weight); }
    }
}
