package dev.solbevan.mo_mana.catastrophe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/** A family's weighted backfires; some need a minimum severity before they can be picked. */
public final class CatastropheTable {
    private record Entry(CatastropheEffect effect, double weight, double minSeverity) {
    }

    private final List<Entry> entries = new ArrayList<>();

    public CatastropheTable add(CatastropheEffect effect, double weight) {
        return add(effect, weight, 0.0);
    }

    public CatastropheTable add(CatastropheEffect effect, double weight, double minSeverity) {
        entries.add(new Entry(effect, weight, minSeverity));
        return this;
    }

    /** A weighted pick among the effects the severity reaches, or null when none does. */
    @Nullable
    public CatastropheEffect pick(RandomSource random, double severity) {
        double total = 0.0;
        for (Entry entry : entries) {
            if (severity >= entry.minSeverity()) total += entry.weight();
        }
        if (total <= 0.0) return null;
        double roll = random.nextDouble() * total;
        for (Entry entry : entries) {
            if (severity < entry.minSeverity()) continue;
            roll -= entry.weight();
            if (roll < 0.0) return entry.effect();
        }
        return null;
    }
}
