// Stand-in for Minecraft 1.21.1 net.minecraft.client.Camera (host program, not its code): only the members mo_mana calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Where the view is and which way it faces; placed at an entity's eyes by {@link #setup}. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    /** The view of the entity at the partial tick; a detached (third-person) camera is not pulled back. */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        float yaw = entity.getViewYRot(partialTick);
        float pitch = entity.getXRot();
        setRotation(thirdPersonReverse ? yaw + 180.0F : yaw, thirdPersonReverse ? -pitch : pitch);
        position = entity.getEyePosition(partialTick);
    }

    protected void setRotation(float yRot, float xRot) {
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180.0F), -xRot * ((float) Math.PI / 180.0F), 0.0F);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
