package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Releases the charge as a conjured summon of the rune's family that serves its caster for a
 * while: the "summon" form whose impact the client draws as a rising pulse.
 */
public class SummonForm extends SpellForm {
    /** How long a summon lasts per tier: a minute at tier I, three at tier III. */
    private static final int LIFETIME_TICKS_PER_TIER = 1200;

    public SummonForm() {
        super("summon");
    }

    @Override
    public boolean cast(SpellContext context) {
        ServerLevel world = context.world();
        LivingEntity caster = context.caster();
        ManaManipulation family = context.composition().manipulation();
        ConjuredEntity summon = new ConjuredEntity(ModEntities.CONJURED.get(), world);
        // It takes shape a block and a half along the caster's look, facing the same way.
        Vec3 at = context.origin().add(context.direction().scale(1.5));
        summon.moveTo(at.x, at.y, at.z, caster.getYRot(), 0.0F);
        summon.conjureFrom(context.rune(), context.composition().tier(), context.power());
        ((SummonedEntity) summon).mo_mana$makeSummon(caster.getUUID(), family.id(),
                LIFETIME_TICKS_PER_TIER * (context.composition().tier().ordinal() + 1));
        family.decorateSummon(context, summon);
        world.addFreshEntity(summon);
        family.spawnImpact(context, at, 1.0, context.power());
        return true;
    }
}
