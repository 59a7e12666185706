package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Detonates at a landing point with area damage. The targeted catastrophe: unwilled, it hits the wrong point. */
public class BlastForm extends SpellForm {
    public BlastForm() {
        super("blast");
    }

    @Override
    public boolean cast(SpellContext context) {
        ServerLevel world = context.world();
        ManaManipulation manipulation = context.composition().manipulation();
        double radius = radius(context.area());
        Vec3 at = context.targetPosition();
        applyArea(context, at, radius);
        SpellSounds.impact(world, at, manipulation, context.composition().tier());
        return true;
    }

    /** Targeted blast area; smaller than a nova's. */
    public static double radius(double area) {
        return SpellScaling.radius(area, 0.8);
    }

    @Override
    public CatastropheContext adjustCatastrophe(CatastropheContext context) {
        // The runaway detonates at a random spot around the caster, scattered wider with strength.
        ServerLevel world = context.world();
        double scatter = 2.0 + 6.0 * context.strength();
        Vec3 random = context.caster().position().add(
                (world.random.nextDouble() - 0.5) * scatter,
                0.0,
                (world.random.nextDouble() - 0.5) * scatter);
        return context.withOrigin(random);
    }
}
