/*
 * Keeps one static map from each manipulation's id to its instance, filled by register and read
 * through get and all; all returns a read-only view over the live map, so it lists families in the
 * order they were first registered.
 */
package dev.solbevan.mo_mana.manipulation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Every manipulation family by id, in registration order. */
public final class ManaManipulationRegistry {
    private static final Map<ResourceLocation, ManaManipulation> ENTRIES = new LinkedHashMap<>();

    private ManaManipulationRegistry() {
    }

    public static <T extends ManaManipulation> T register(T manipulation) {
        // putIfAbsent keeps the first entry for an id, so a second registration under that id
        // throws instead of replacing it; returning the argument lets a caller register and assign
        // in one expression.
        if (ENTRIES.putIfAbsent(manipulation.id(), manipulation) != null) {
            throw new IllegalStateException("Duplicate manipulation: " + manipulation.id());
        }
        return manipulation;
    }

    @Nullable
    public static ManaManipulation get(ResourceLocation id) {
        return ENTRIES.get(id);
    }

    public static Collection<ManaManipulation> all() {
        return Collections.unmodifiableCollection(ENTRIES.values());
    }
}
