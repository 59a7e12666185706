// Stand-in for Minecraft 1.21.1 net.minecraft.advancements.AdvancementRequirements (host program, not its code): only the members mo_mana calls.
package net.minecraft.advancements;

import java.util.List;
import java.util.function.Predicate;

/** Groups of criterion names: every group needs at least one of its criteria done. */
public record AdvancementRequirements(List<List<String>> requirements) {
    public static AdvancementRequirements allOf(List<String> criteria) {
        return new AdvancementRequirements(criteria.stream().map(List::of).toList());
    }

    public boolean test(Predicate<String> done) {
        if (requirements.isEmpty()) {
            return false;
        }
        for (List<String> group : requirements) {
            if (group.stream().noneMatch(done)) {
                return false;
            }
        }
        return true;
    }
}
