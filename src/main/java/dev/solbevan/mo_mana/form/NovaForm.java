package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Everything around the caster is reached at once. No aim point; its catastrophe goes off on the caster
 * and hits harder.
 */
public class NovaForm extends SpellForm {
    public NovaForm() {
        super("nova");
    }

    @Override
    public boolean centeredOnCaster() {
        return true;
    }

    @Override
    public boolean cast(SpellContext context) {
        ServerLevel world = context.world();
        ManaManipulation manipulation = context.composition().manipulation();
        double radius = radius(context.area());
        Vec3 at = context.caster().position();
        applyArea(context, at, radius);
        SpellSounds.impact(world, at, manipulation, context.composition().tier());
        return true;
    }

    /** Nova's area runs exactly at nominal. */
    public static double radius(double area) {
        return SpellScaling.radius(area, 1.0);
    }

    @Override
    public CatastropheContext adjustCatastrophe(CatastropheContext context) {
        // No aim to lose, so the runaway goes off on the caster and touches harder.
        return context.withOrigin(context.caster().position())
                .withStrength(context.strength() * 1.5);
    }
}
