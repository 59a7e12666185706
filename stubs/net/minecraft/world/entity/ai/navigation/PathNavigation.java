// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.ai.navigation.PathNavigation (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Leads a mob to a target. The stand-in finds no path: it hands the target to the mob's move
 * control each tick until the mob is there.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected double speedModifier;
    @Nullable
    private Vec3 target;
    @Nullable
    private Entity targetEntity;
    private boolean canFloat;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
        this.targetEntity = entity;
        return true;
    }

    public void tick() {
        if (target == null) {
            return;
        }
        if (targetEntity != null) {
            target = targetEntity.position();
        }
        if (reached(target)) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
    }

    /** Whether the mob stands close enough to the target to call the trip done. */
    protected boolean reached(Vec3 to) {
        double dx = to.x - mob.getX();
        double dz = to.z - mob.getZ();
        return dx * dx + dz * dz <= reachDistance() * reachDistance();
    }

    protected double reachDistance() {
        return Math.max(0.5, mob.getBbWidth() / 2.0);
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }
}
