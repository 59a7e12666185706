package dev.solbevan.mo_mana.entity.goal;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.WizardEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jetbrains.annotations.Nullable;

/**
 * A wizard with a target in sight plans a spell, shows its casting pose through the wind-up, then
 * releases it at the target. It waits while its mana cannot reach even tier I.
 */
public class CastSpellGoal extends Goal {
    private final WizardEntity wizard;
    @Nullable
    private WizardEntity.SpellPlan plan;
    private int windUp;

    public CastSpellGoal(WizardEntity wizard) {
        this.wizard = wizard;
        this.setFlags(EnumSet.of(Flag.LOOK));
    }

    @Nullable
    private LivingEntity target() {
        LivingEntity target = this.wizard.getTarget();
        return target != null && target.isAlive() ? target : null;
    }

    @Override
    public boolean canUse() {
        LivingEntity target = target();
        if (target == null || !this.wizard.hasLineOfSight(target)) {
            return false;
        }
        this.plan = this.wizard.planFor(this.wizard.distanceTo(target));
        return this.plan.commitment() >= this.wizard.minimumCommitment();
    }

    @Override
    public boolean canContinueToUse() {
        return this.plan != null && target() != null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        this.windUp = MoManaConfig.get().wizard.windUpTicks;
        this.wizard.showPose(this.plan);
    }

    @Override
    public void stop() {
        this.plan = null;
        this.wizard.showPose(null);
    }

    @Override
    public void tick() {
        LivingEntity target = target();
        if (target == null || this.plan == null) {
            return;
        }
        this.wizard.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (--this.windUp > 0) {
            return;
        }
        // Face the target squarely, as the spell flies along the wizard's view. The form follows
        // the distance at release, since the target may have moved during the wind-up.
        this.wizard.lookAt(target, 360.0F, 360.0F);
        this.wizard.cast(new WizardEntity.SpellPlan(this.plan.rune(),
                this.wizard.formFor(this.wizard.distanceTo(target)), this.plan.commitment(), this.plan.favoured()));
        this.plan = null;
    }
}
