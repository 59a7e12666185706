// Stand-in for Minecraft 1.21.1 net.minecraft.advancements.AdvancementProgress (host program, not its code): only the members mo_mana calls.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Which criteria of one advancement a player has done. */
public class AdvancementProgress {
    private final Set<String> completed = new LinkedHashSet<>();
    private AdvancementRequirements requirements = new AdvancementRequirements(List.of());

    public void update(AdvancementRequirements requirements) {
        this.requirements = requirements;
    }

    public boolean isDone() {
        return requirements.test(completed::contains);
    }

    public boolean grantProgress(String criterion) {
        return requirements.requirements().stream().anyMatch(group -> group.contains(criterion)) && completed.add(criterion);
    }

    public Iterable<String> getRemainingCriteria() {
        return requirements.requirements().stream().flatMap(List::stream)
                .filter(name -> !completed.contains(name)).distinct().toList();
    }
}
