// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.jetbrains.annotations.Nullable;

/** Now and then targets the nearest attackable entity of a kind within follow range. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable
    protected LivingEntity target;
    protected TargetingConditions targetConditions;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
            @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.targetConditions = TargetingConditions.forCombat().range(getFollowDistance()).selector(selector);
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) {
            return false;
        }
        findTarget();
        return target != null;
    }

    protected void findTarget() {
        double distance = getFollowDistance();
        // For Player target types the game calls getNearestPlayer over all players instead of
        // searching this box, so the 4-block height limit does not apply there.
        target = mob.level().getNearestEntity(targetType, targetConditions.range(distance), mob,
                mob.getX(), mob.getEyeY(), mob.getZ(), mob.getBoundingBox().inflate(distance, 4.0, distance));
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }
}
