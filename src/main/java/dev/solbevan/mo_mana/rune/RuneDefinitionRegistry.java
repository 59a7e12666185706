package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Holds all rune definitions, in registration order.
 */
public final class RuneDefinitionRegistry {

    /**
     * Insertion order is kept so all(), terminals() and stroke() follow registration order.
     */
    private static final Map<ResourceLocation, RuneDefinition> BY_ID = new LinkedHashMap<>();
    private static final Map<ResourceLocation, RuneDefinition> BY_PATTERN = new LinkedHashMap<>();

    private RuneDefinitionRegistry() {
    }

    public static RuneDefinition register(RuneDefinition rune) {
        // Registering the same id twice throws.
        if (BY_ID.putIfAbsent(rune.id(), rune) != null)
            throw new IllegalStateException("Duplicate rune: " + rune.id());
        if (BY_PATTERN.putIfAbsent(rune.pattern().id(), rune) != null)
            throw new IllegalStateException("Duplicate rune pattern: " + rune.pattern().id());
        // The pattern is registered only after both duplicate checks pass.
        dev.solbevan.mo_mana.rune.RunePatternRegistry.register(rune.pattern());
        return rune;
    }

    @Nullable
    public static RuneDefinition get(ResourceLocation id) {
        return BY_ID.get(id);
    }

    /** Resolve a matched pattern back to the rune it identifies. */
    @Nullable
    public static RuneDefinition byPattern(ResourceLocation patternId) {
        return BY_PATTERN.get(patternId);
    }

    /** Every rune, in registration order. */
    public static Collection<RuneDefinition> all() {
        // This is a read-only live view that also shows later registrations.
        return Collections.unmodifiableCollection(BY_ID.values());
    }

    /** Every terminal rune. */
    public static List<RuneDefinition> terminals() {
        // A fresh list is built on every call.
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : BY_ID.values()) {
            if (rune.isTerminal()) result.add(rune);
        }
        return result;
    }

    /**
     * The strokes of one manipulation, sorted by {@link Stroke#ordinal()} rather than registration order.
     */
    public static List<RuneDefinition> family(ManaManipulation manipulation) {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : BY_ID.values()) {
            if (rune.manipulation() == manipulation) result.add(rune);
        }
        // The sort is stable, so runes sharing a stroke keep registration order.
        result.sort(Comparator.comparingInt(rune -> rune.stroke().ordinal()));
        return result;
    }

    /** The first registered rune of a family at a stroke position, or null. */
    @Nullable
    public static RuneDefinition stroke(ManaManipulation manipulation, Stroke stroke) {
        for (RuneDefinition rune : BY_ID.values()) {
            // When several runes share a manipulation and stroke, the earliest registered one is
            // returned.
            if (rune.manipulation() == manipulation && rune.stroke() == stroke) return rune;
        }
        return null;
    }

    /**
     * The family's first stroke ({@code A}).
     */
    @Nullable
    public static RuneDefinition entry(ManaManipulation manipulation) {
        return stroke(manipulation, Stroke.A);
    }

    /**
     * The family's whole rune, its {@code C} stroke.
     */
    @Nullable
    public static RuneDefinition forManipulation(ManaManipulation manipulation) {
        return stroke(manipulation, Stroke.C);
    }
}
