package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/**
 * Signature behaviours, one per rune and form. A behaviour that returns false lets the form's own
 * cast run as well.
 */
public final class SpellBehaviourRegistry {
    private record Route(ResourceLocation rune, ResourceLocation form) {
    }

    private static final Map<Route, Predicate<SpellContext>> ROUTES = new HashMap<>();

    private SpellBehaviourRegistry() {
    }

    public static void register(RuneDefinition rune, SpellForm form, Predicate<SpellContext> behaviour) {
        if (ROUTES.putIfAbsent(new Route(rune.id(), form.id()), behaviour) != null) {
            throw new IllegalStateException("Duplicate signature spell: " + rune.id() + " " + form.id());
        }
    }

    /** Runs the cast's signature behaviour, if it has one. Returns whether that replaced the form. */
    public static boolean tryCast(SpellContext context) {
        Predicate<SpellContext> behaviour = ROUTES.get(new Route(context.rune().id(), context.composition().form().id()));
        return behaviour != null && behaviour.test(context);
    }

    public static boolean hasSignature(RuneDefinition rune, SpellForm form) {
        return ROUTES.containsKey(new Route(rune.id(), form.id()));
    }

    public static int size() {
        return ROUTES.size();
    }
}
