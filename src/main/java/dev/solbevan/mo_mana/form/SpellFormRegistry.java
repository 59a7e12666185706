package dev.solbevan.mo_mana.form;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Registry for spell forms, kept in registration order. */
public final class SpellFormRegistry {
    private static final Map<ResourceLocation, SpellForm> ENTRIES = new LinkedHashMap<>();

    /**
     * Forms that a caster can never draw. Hidden from {@link #all()}, yet still resolvable by id.
     */
    private static final Set<ResourceLocation> HIDDEN = new HashSet<>();

    private SpellFormRegistry() {
    }

    public static <T extends SpellForm> T register(T form) {
        if (ENTRIES.putIfAbsent(form.id(), form) != null) {
            throw new IllegalStateException("Duplicate spell form: " + form.id());
        }
        return form;
    }

    /** Register a form that stays resolvable by id but is never offered for drawing. */
    public static <T extends SpellForm> T registerHidden(T form) {
        register(form);
        HIDDEN.add(form.id());
        return form;
    }

    public static boolean isDrawable(SpellForm form) {
        return !HIDDEN.contains(form.id());
    }

    @Nullable
    public static SpellForm get(ResourceLocation id) {
        return ENTRIES.get(id);
    }

    public static boolean contains(ResourceLocation id) {
        return ENTRIES.containsKey(id);
    }

    /** All forms a caster can actually draw, in registration order. Hidden forms are excluded. */
    public static Collection<SpellForm> all() {
        return ENTRIES.values().stream().filter(SpellFormRegistry::isDrawable).toList();
    }
}
