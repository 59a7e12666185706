// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.storage.loot.LootPool (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** One roll: when every condition holds, one entry picked by weight. */
public class LootPool {
    private final List<LootItem> entries;
    private final List<LootItemCondition> conditions;

    private LootPool(List<LootItem> entries, List<LootItemCondition> conditions) {
        this.entries = List.copyOf(entries);
        this.conditions = List.copyOf(conditions);
    }

    public static Builder lootPool() { return new Builder(); }

    public List<LootItem> entries() { return entries; }

    public List<LootItemCondition> conditions() { return conditions; }

    /** Stand-in for the host's roll (which takes a loot context): one roll with this random. */
    public void addRandomItems(Consumer<ItemStack> output, RandomSource random) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(random)) return;
        }
        // Sums the raw weights; the game weighs each entry as weight plus quality times the
        // context's luck, floored and kept at zero or more, and this stub has neither luck nor
        // quality.
        int total = entries.stream().mapToInt(LootItem::weight).sum();
        if (total <= 0) return;
        int pick = random.nextInt(total);
        for (LootItem entry : entries) {
            pick -= entry.weight();
            if (pick < 0) {
                output.accept(new ItemStack(entry.item()));
                return;
            }
        }
    }

    public static class Builder {
        private final List<LootItem> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder add(LootItem.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() { return new LootPool(entries, conditions); }
    }
}
