/*
 * Target goal for summons that works out its pick again on every check and puts it in the mob's
 * target slot. pick() reads the order and focus from SummonedEntity and finds the summoner through
 * Summons.summonerOf. canUse claims the slot only when the pick differs from the current target.
 * canContinueToUse ends the goal once something else changes the target or the pick moves on, so
 * canUse can then claim the new pick.
 */
package dev.solbevan.mo_mana.entity.goal;

import dev.solbevan.mo_mana.entity.SummonOrder;
import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.entity.Summons;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jetbrains.annotations.Nullable;

/**
 * Picks a summon's target: under FOCUS the focus target; otherwise whoever last hurt the
 * summoner, else whatever the summoner last hurt. It keeps the target slot while that stays the
 * pick, so lower target goals cannot draw the summon off.
 */
public class DefendSummonerGoal extends Goal {
    private final Mob mob;
    @Nullable
    private LivingEntity chosen;

    public DefendSummonerGoal(Mob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Nullable
    private LivingEntity pick() {
        // A mob without summon state, or one on the client, never picks anything.
        if (!(this.mob instanceof SummonedEntity summon) || !(this.mob.level() instanceof ServerLevel level)) {
            return null;
        }
        Entity pick = null;
        if (summon.mo_mana$getOrder() == SummonOrder.FOCUS) {
            UUID focus = summon.mo_mana$getFocusTarget();
            // A focus that has left the level, or a FOCUS order with no focus, gives no pick, and
            // the summon does not fall back to defending.
            pick = focus == null ? null : level.getEntity(focus);
        } else {
            LivingEntity summoner = Summons.summonerOf(this.mob);
            if (summoner != null) {
                pick = summoner.getLastHurtByMob();
                if (pick == null) {
                    pick = summoner.getLastHurtMob();
                }
            }
        }
        // The summoner and its other summons are filtered out even when they are the last to hurt,
        // or be hurt by, the summoner.
        return pick instanceof LivingEntity living && living.isAlive() && !Summons.isFriendly(this.mob, living)
                ? living : null;
    }

    @Override
    public boolean canUse() {
        this.chosen = pick();
        // Skipping a pick that is already the target keeps the goal from restarting to no effect.
        return this.chosen != null && this.chosen != this.mob.getTarget();
    }

    @Override
    public boolean canContinueToUse() {
        return this.chosen != null && this.mob.getTarget() == this.chosen && pick() == this.chosen;
    }

    @Override
    public void start() {
        this.mob.setTarget(this.chosen);
    }

    @Override
    public void stop() {
        // The mob's target is not cleared here, so it keeps fighting the last pick after the goal
        // ends.
        this.chosen = null;
    }
}
