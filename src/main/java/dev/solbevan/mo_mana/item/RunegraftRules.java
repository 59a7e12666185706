package dev.solbevan.mo_mana.item;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a new runegraft goes: one graft per school. A deeper graft replaces a shallower one of its
 * school in place; otherwise it takes a free slot.
 */
public final class RunegraftRules {
    private RunegraftRules() {}

    public enum Result {
        APPLIED, UPGRADED, OCCUPIED, FULL;

        public boolean changedAnything() {
            return this == APPLIED || this == UPGRADED;
        }
    }

    /** The result and the grafts after it; unchanged ones are the list passed in. */
    public record Outcome(Result result, List<Runegraft> grafts) {}

    public static Outcome resolve(List<Runegraft> current, Runegraft incoming, int slots) {
        for (int i = 0; i < current.size(); i++) {
            Runegraft graft = current.get(i);
            if (graft.school() != incoming.school()) continue;
            // Same or deeper already there: nothing to gain.
            if (graft.tier().compareTo(incoming.tier()) >= 0) return new Outcome(Result.OCCUPIED, current);
            List<Runegraft> deepened = new ArrayList<>(current);
            deepened.set(i, incoming);
            return new Outcome(Result.UPGRADED, List.copyOf(deepened));
        }
        if (current.size() >= slots) return new Outcome(Result.FULL, current);
        List<Runegraft> added = new ArrayList<>(current);
        added.add(incoming);
        return new Outcome(Result.APPLIED, List.copyOf(added));
    }
}
