// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.ai.control.FlyingMoveControl (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Flies a mob straight toward its wanted position at its flying speed. */
public class FlyingMoveControl extends MoveControl {
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (operation != Operation.MOVE_TO) {
            if (!hoversInPlace) {
                mob.setNoGravity(false);
            }
            return;
        }
        operation = Operation.WAIT;
        mob.setNoGravity(true);
        Vec3 to = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
        double distance = to.length();
        if (distance < 1.0E-4) {
            return;
        }
        double speed = mob.onGround() ? mob.getAttributeValue(Attributes.MOVEMENT_SPEED) : mob.getAttributeValue(Attributes.FLYING_SPEED);
        double step = Math.min(distance, speedModifier * speed);
        // Turns at once and ignores maxTurn, whereas Minecraft limits each turn, also pitches, and
        // moves through the speed inputs.
        mob.setYRot((float) Math.toDegrees(Math.atan2(to.z, to.x)) - 90.0F);
        mob.setSpeed((float) step);
        mob.setDeltaMovement(to.scale(step / distance));
    }
}
