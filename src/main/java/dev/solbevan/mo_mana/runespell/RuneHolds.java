package dev.solbevan.mo_mana.runespell;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Server-side management of the transient attribute modifiers a live Rune Spell shapes
 * — the Vortex's slow and Grounded, the Gravity's Heavy pull.
 * <p>
 * The fields of a tick declare the holds they want on each entity ({@link #want}) and one
 * pass at the end of the tick ({@link #apply()}) reconciles every modifier against those
 * declarations — adding the newly wanted, removing the no longer wanted. A modifier that
 * stays wanted is left in place rather than re-applied each tick.
 * <p>
 * The fields write only the {@link #WANTED} side; {@link #releaseAll()} lifts everything
 * when the server stops.
 */
public final class RuneHolds {

    private RuneHolds() {
    }

    /** The holds a Rune Spell can lay upon an entity within its field. */
    public enum Hold {
        SINKING(Attributes.MOVEMENT_SPEED, "rune_sinking"),
        GROUNDED(Attributes.JUMP_STRENGTH, "rune_grounded"),
        HEAVY(Attributes.GRAVITY, "rune_heavy");

        private final Holder<Attribute> attribute;
        private final ResourceLocation id;

        Hold(Holder<Attribute> attribute, String path) {
            this.attribute = attribute;
            this.id = MoMana.id(path);
        }

        /**
         * SINKING clamps vortexSlow into 0..1 and negates it, so a vortexSlow of 0.4 gives -0.4
         * and, as a total multiplier, leaves 60% of the speed. GROUNDED multiplies jump strength
         * by zero. HEAVY adds the pull beyond 1, so a gravityPull of 2.5 gives 1.5 and 2.5x
         * gravity, while a pull below 1 gives 0 and never lightens.
         */
        private double value() {
            MoManaConfig.RuneStrokes cfg = MoManaConfig.get().runeStrokes;
            return switch (this) {
                case SINKING -> -Math.max(0, Math.min(1, cfg.vortexSlow));
                case GROUNDED -> -1.0;
                case HEAVY -> Math.max(0, cfg.gravityPull - 1.0);
            };
        }
    }

    /** The holds currently applied per entity. */
    private static final Map<LivingEntity, Set<Hold>> HELD = new WeakHashMap<>();
    /** The holds declared for the tick in progress, reconciled when it ends. */
    private static final Map<LivingEntity, Set<Hold>> WANTED = new WeakHashMap<>();

    /** Declare that {@code body} should wear {@code hold} for the tick in progress. */
    static void want(LivingEntity body, Hold hold) {
        // An EnumSet per body collapses duplicate declarations. Two fields wanting GROUNDED on one
        // body still yield a single modifier.
        WANTED.computeIfAbsent(body, b -> EnumSet.noneOf(Hold.class)).add(hold);
    }

    /** Reconcile the applied holds against this tick's declarations. */
    static void apply() {
        // Nothing is held or wanted, so there is nothing to reconcile.
        if (HELD.isEmpty() && WANTED.isEmpty()) {
            return;
        }
        // Iterates a copy of the keys, because emptied entries are removed from HELD inside the
        // loop.
        for (LivingEntity body : new ArrayList<>(HELD.keySet())) {
            Set<Hold> wanted = WANTED.getOrDefault(body, Set.of());
            Set<Hold> held = HELD.get(body);
            // Iterates a copy because held is pruned inside this loop.
            for (Hold hold : EnumSet.copyOf(held)) {
                // A removed body loses every hold even if something still wants it.
                if (!wanted.contains(hold) || body.isRemoved()) {
                    remove(body, hold);
                    held.remove(hold);
                }
            }
            if (held.isEmpty()) {
                HELD.remove(body);
            }
        }
        for (Map.Entry<LivingEntity, Set<Hold>> entry : WANTED.entrySet()) {
            LivingEntity body = entry.getKey();
            // A removed body gets no new HELD entry and no new modifiers.
            if (body.isRemoved()) {
                continue;
            }
            Set<Hold> held = HELD.computeIfAbsent(body, b -> EnumSet.noneOf(Hold.class));
            for (Hold hold : entry.getValue()) {
                // Only a hold that was not already held is applied, so a hold that stays wanted is
                // never re-added.
                if (held.add(hold)) {
                    add(body, hold);
                }
            }
        }
        // Clearing the declarations means any hold not declared again next tick is lifted at the
        // next reconcile.
        WANTED.clear();
    }

    /** Lift every hold still worn. */
    static void releaseAll() {
        // Removes the modifier of every hold still recorded, then forgets all state.
        for (Map.Entry<LivingEntity, Set<Hold>> entry : HELD.entrySet()) {
            for (Hold hold : entry.getValue()) {
                remove(entry.getKey(), hold);
            }
        }
        HELD.clear();
        WANTED.clear();
    }

    private static void add(LivingEntity body, Hold hold) {
        AttributeInstance instance = body.getAttribute(hold.attribute);
        // Skips bodies lacking the attribute, and never adds a second modifier under the same id.
        if (instance != null && instance.getModifier(hold.id) == null) {
            instance.addTransientModifier(
                    new AttributeModifier(hold.id, hold.value(), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void remove(LivingEntity body, Hold hold) {
        AttributeInstance instance = body.getAttribute(hold.attribute);
        if (instance != null) {
            instance.removeModifier(hold.id);
        }
    }
}
