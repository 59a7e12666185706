/*
 * Movement goal that walks a summon back to its living summoner. It starts when the summoner is
 * more than 6 blocks away and runs until the summon is within 2.5 blocks, and the gap keeps it
 * from switching on and off at a single distance. The summoner is fetched in canUse and kept until
 * stop, which also halts navigation. A HOLD order given mid-walk ends the goal at the next check.
 */
package dev.solbevan.mo_mana.entity.goal;

import dev.solbevan.mo_mana.entity.SummonOrder;
import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.entity.Summons;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jetbrains.annotations.Nullable;

/** A summon not told to hold goes back to its summoner once it strays too far. */
public class FollowSummonerGoal extends Goal {
    private static final double START_DISTANCE = 6.0;
    private static final double STOP_DISTANCE = 2.5;
    private static final double SPEED = 1.0;

    private final Mob mob;
    @Nullable
    private LivingEntity summoner;
    private int repathDelay;

    public FollowSummonerGoal(Mob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /** FOCUS follows too while it has nothing to fight; only HOLD stays. */
    private boolean ordered() {
        return this.mob instanceof SummonedEntity summon && summon.mo_mana$getOrder() != SummonOrder.HOLD;
    }

    @Override
    public boolean canUse() {
        if (!ordered()) {
            return false;
        }
        this.summoner = Summons.summonerOf(this.mob);
        // Distances are compared squared: 6 blocks becomes 36, so no square root is needed.
        return this.summoner != null && this.mob.distanceToSqr(this.summoner) > START_DISTANCE * START_DISTANCE;
    }

    @Override
    public boolean canContinueToUse() {
        return ordered() && this.summoner != null && this.summoner.isAlive()
                && this.mob.distanceToSqr(this.summoner) > STOP_DISTANCE * STOP_DISTANCE;
    }

    @Override
    public void start() {
        // Zero makes the first tick compute a path at once.
        this.repathDelay = 0;
    }

    @Override
    public void stop() {
        this.summoner = null;
        // Without this, the mob would keep walking its last path after the goal ends.
        this.mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (this.summoner == null) {
            return;
        }
        this.mob.getLookControl().setLookAt(this.summoner, 10.0F, this.mob.getMaxHeadXRot());
        // The path is renewed every ten ticks, as the summoner keeps moving.
        if (--this.repathDelay <= 0) {
            // adjustedTickDelay scales the ten ticks to how often this goal is ticked.
            this.repathDelay = this.adjustedTickDelay(10);
            this.mob.getNavigation().moveTo(this.summoner, SPEED);
        }
    }
}
