package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.spell.SpellEffects;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The shape a spell is released in: where its family's effect lands and how it misfires. */
public abstract class SpellForm {
    private final ResourceLocation id;

    protected SpellForm(String path) {
        this.id = MoMana.id(path);
    }

    public ResourceLocation id() {
        return id;
    }

    public Component displayName() {
        return Component.translatable("form.mo_mana." + id.getPath());
    }

    /** Releases the spell. Returns whether it manifested. */
    public abstract boolean cast(SpellContext context);

    /** Whether the form goes off around the caster rather than at an aim point. */
    public boolean centeredOnCaster() {
        return false;
    }

    /** Whether the effects a cast leaves behind spare its caster: true for forms centred on them. */
    public boolean sparesCaster() {
        return centeredOnCaster();
    }

    /** How this form bends a catastrophe before its effect is picked. Default: unchanged. */
    public CatastropheContext adjustCatastrophe(CatastropheContext context) {
        return context;
    }

    /** The form's own part of a catastrophe, after the family's effect. Default: none. */
    public void applyFormCatastrophe(CatastropheContext context) {
    }

    /**
     * The family's effect over an area: every target inside at falloff from the centre, then the
     * world effect and the impact particles.
     */
    protected void applyArea(SpellContext context, Vec3 center, double radius) {
        ManaManipulation manipulation = context.composition().manipulation();
        for (Entity target : SpellEffects.entitiesAround(context.world(), context.caster(), center, radius)) {
            manipulation.affectEntity(context, target, context.power(), SpellEffects.falloff(center, target, radius));
        }
        manipulation.affectWorld(context, center, radius, context.power());
        manipulation.spawnImpact(context, center, radius, context.power());
    }
}
