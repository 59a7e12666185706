/*
 * Draws destabilize arcs and applies their hits: strike draws a bolt to a target, damages it and
 * adds an affliction, while column fans bolts down from a point above.
 */
package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ManaArcs {
    private ManaArcs() {
    }

    public static void draw(ServerLevel world, Vec3 from, Vec3 to, int branches) {
        // Branches drop by one and are clamped to 0 through 2: 1 gives 0, 3 gives 2, 10 still
        // gives 2.
        SpellFx.arc(world, ManaManipulations.DESTABILIZE, from, to, Math.max(0, Math.min(2, branches - 1)));
    }

    public static void strike(ServerLevel world, @Nullable Entity source, Entity target, Vec3 from, double damage, int strength) {
        draw(world, from, target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D), strength);
        SpellEffects.damage(target, ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, source), damage);
        // Duration is 24 plus 12 per strength, so strength 2 gives 48.
        ManaAfflictions.apply(target, ManaManipulations.DESTABILIZE.id(), 24 + strength * 12, strength);
    }

    /**
     * A vertical burst of arcs: one bolt from a point above straight down, plus more striking
     * random spots below it.
     */
    public static void column(ServerLevel world, Vec3 at, double height, int strength) {
        draw(world, at.add(0.0D, height, 0.0D), at, strength + 2);
        for (int i = 0; i < strength + 2; i++) {
            // Spots spread up to (1 + strength) / 2 either way horizontally, at any height from
            // the base to the top.
            Vec3 edge = at.add((world.random.nextDouble() - 0.5D) * (1.0D + strength),
                    world.random.nextDouble() * height,
                    (world.random.nextDouble() - 0.5D) * (1.0D + strength));
            draw(world, at.add(0.0D, height, 0.0D), edge, strength);
        }
    }
}
