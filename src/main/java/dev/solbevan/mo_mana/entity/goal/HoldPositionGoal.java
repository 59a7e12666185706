package dev.solbevan.mo_mana.entity.goal;

import dev.solbevan.mo_mana.entity.SummonedEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jetbrains.annotations.Nullable;

/**
 * A summon told to hold keeps to the block where the order was given: holding the move slot shuts
 * out following and wandering, and it walks back there whenever a fight drew it off.
 */
public class HoldPositionGoal extends Goal {
    /** Within this many blocks of the held block's centre the summon stays put. */
    private static final double SLACK = 1.5;
    private static final double SPEED = 1.0;

    private final Mob mob;

    public HoldPositionGoal(Mob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    /** The held block; setOrder keeps one only under HOLD. */
    @Nullable
    private BlockPos holdPos() {
        return this.mob instanceof SummonedEntity summon ? summon.mo_mana$getHoldPos() : null;
    }

    @Override
    public boolean canUse() {
        return holdPos() != null;
    }

    @Override
    public void stop() {
        this.mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        BlockPos pos = holdPos();
        if (pos == null || !this.mob.getNavigation().isDone()) {
            return;
        }
        if (this.mob.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) > SLACK * SLACK) {
            this.mob.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, SPEED);
        }
    }
}
