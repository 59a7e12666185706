package dev.solbevan.mo_mana.entity.goal;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.WizardEntity;
import dev.solbevan.mo_mana.mana.ManaManager;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * A wizard keeps its target between nova and blast range: it backs off from one closer and closes
 * on one farther away or out of sight. Short of mana for a full favoured cast, it stands off past
 * blast range instead, to recover.
 */
public class KeepDistanceGoal extends Goal {
    private static final double SPEED = 1.0;

    private final WizardEntity wizard;
    private int repathDelay;

    public KeepDistanceGoal(WizardEntity wizard) {
        this.wizard = wizard;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.wizard.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public void start() {
        this.repathDelay = 0;
    }

    @Override
    public void stop() {
        this.wizard.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = this.wizard.getTarget();
        // The path is renewed every ten ticks.
        if (target == null || --this.repathDelay > 0) {
            return;
        }
        this.repathDelay = this.adjustedTickDelay(10);
        MoManaConfig.Wizard cfg = MoManaConfig.get().wizard;
        boolean recovering = ManaManager.of(this.wizard).getCurrentMana()
                < this.wizard.favouredCommitment() * cfg.castAboveCommitmentFraction;
        double near = recovering ? cfg.blastRange : cfg.novaRange;
        double far = recovering ? cfg.blastRange + cfg.novaRange : cfg.blastRange;
        double distance = this.wizard.distanceTo(target);
        if (distance < near) {
            // Straight away from the target, to the far edge of the band.
            Vec3 away = new Vec3(this.wizard.getX() - target.getX(), 0.0, this.wizard.getZ() - target.getZ());
            if (away.lengthSqr() > 1.0e-6) {
                Vec3 to = target.position().add(away.normalize().scale(far));
                this.wizard.getNavigation().moveTo(to.x, to.y, to.z, SPEED);
            }
        } else if (distance > far || !this.wizard.hasLineOfSight(target)) {
            this.wizard.getNavigation().moveTo(target, SPEED);
        } else {
            this.wizard.getNavigation().stop();
        }
    }
}
