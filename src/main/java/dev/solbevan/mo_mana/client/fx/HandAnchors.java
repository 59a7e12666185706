package dev.solbevan.mo_mana.client.fx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Locates a caster's hands so an effect can grow out of them.
 *
 * <p>Third-person positions come from the arm poses captured off the model, first-person positions from
 * the hand matrix captured while the hand is drawn. When neither is fresh, a resting estimate is used.
 * World positions are interpolated between the previous and current tick.
 */
public final class HandAnchors {
    private HandAnchors() {
    }

    /** One arm, read off the model after its animation was applied: pivot and rotation. */
    public record ArmPose(float pivotX, float pivotY, float pivotZ, float pitch, float yaw, float roll) {
        static ArmPose of(ModelPart part) {
            return new ArmPose(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot);
        }
    }

    private record Posed(ArmPose right, ArmPose left, long tick) {
    }

    private record Viewed(Vector3f point, long tick) {
    }

    /** Entity id -> last captured arm poses. */
    private static final Map<Integer, Posed> MODEL = new ConcurrentHashMap<>();

    /** Arm -> last captured first-person hand point, in camera space. */
    private static final Map<HumanoidArm, Viewed> VIEW = new ConcurrentHashMap<>();

    private static final float PIXEL = 1.0f / 16.0f;
    private static final float PLAYER_SCALE = 15.0f / 16.0f;

    /** Vertical offset of the model origin, in blocks. */
    private static final float MODEL_LIFT = 1.501f;

    /** Palm of a third-person arm, in model pixels from the arm pivot. */
    private static final float PALM_X = 1.0f;

    private static final float PALM_Y = 10.5f;

    /** Point of the first-person hand, in the space of the captured hand matrix. x flips to the arm's side. */
    private static final float VIEW_SIDE = 0.56f;

    private static final float VIEW_UP = -0.44f;

    private static final float VIEW_FORWARD = -0.8f;

    /** How many ticks a captured pose or hand point stays usable. */
    private static final long STALE_TICKS = 3L;

    public static void captureModel(LivingEntity entity, ModelPart right, ModelPart left) {
        // Each capture replaces the entity's previous entry.
        MODEL.put(entity.getId(), new Posed(ArmPose.of(right), ArmPose.of(left), now()));
    }

    public static void captureFirstPerson(HumanoidArm arm, Matrix4f modelView) {
        float side = arm == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        // The capture is stored in camera space, and viewToWorld later adds only the camera
        // position.
        Vector3f point = modelView.transformPosition(side * VIEW_SIDE, VIEW_UP, VIEW_FORWARD, new Vector3f());

        VIEW.put(arm, new Viewed(point, now()));
    }

    public static void clear() {
        MODEL.clear();
        VIEW.clear();
    }

    /** Drops poses that have not been refreshed for more than 40 ticks. */
    public static void prune() {
        long now = now();
        // VIEW holds at most one entry per arm, so only the per-entity map needs pruning.
        MODEL.values().removeIf(p -> now - p.tick() > 40); // 2 seconds
    }

    // -- queries ----------------------------------------------------------------------------------

    public static boolean firstPerson(Entity entity) {
        Minecraft mc = Minecraft.getInstance();

        // Only the local player seen through its own first-person camera uses the view captures.
        return entity == mc.player && mc.getCameraEntity() == entity && mc.options.getCameraType().isFirstPerson();
    }

    /** The hand as last drawn in first person, or {@code null} when that capture is stale. */
    @Nullable
    public static Vector3f view(HumanoidArm arm) {
        Viewed viewed = VIEW.get(arm);

        if (viewed == null || now() - viewed.tick() > STALE_TICKS) {
            return null;
        }

        // A copy, so callers can change the result without changing the stored capture.
        return new Vector3f(viewed.point());
    }

    /** The captured first-person hand, or a resting point in front of the camera when none is fresh. */
    public static Vector3f viewOrRest(HumanoidArm arm) {
        Vector3f captured = view(arm);
        if (captured != null) {
            return captured;
        }

        float side = arm == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();

        // resting hand placed in front of the camera, turned with it
        return camera.rotation().transform(new Vector3f(side * VIEW_SIDE * 0.8f, -0.29f, -1.05f));
    }

    /** Camera-relative point to world space. */
    public static Vec3 viewToWorld(Vector3f point) {
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();

        return camera.getPosition().add(point.x, point.y, point.z);
    }

    // -- world-space queries ------------------------------------------------------------------------

    /** Hand position for any caster and view, lerped to the frame. */
    public static Vec3 world(LivingEntity entity, HumanoidArm arm, float td) {
        if (firstPerson(entity)) {
            return viewToWorld(viewOrRest(arm));
        }

        double endX = Mth.lerp(td, entity.xo, entity.getX());
        double endY = Mth.lerp(td, entity.yo, entity.getY());
        double endZ = Mth.lerp(td, entity.zo, entity.getZ());
        float endYaw = Mth.rotLerp(td, entity.yBodyRotO, entity.yBodyRot);
        float scale = entity.getScale();

        Posed posed = MODEL.get(entity.getId());
        // A pose older than STALE_TICKS falls through to the resting estimate instead of freezing
        // at an old position.
        if (posed != null && now() - posed.tick() <= STALE_TICKS) {
            ArmPose pose = arm == HumanoidArm.RIGHT ? posed.right() : posed.left();
            // One pixel to the side, with the sign mirrored between the arms, and PALM_Y pixels
            // down the arm.
            float side = arm == HumanoidArm.RIGHT ? -PALM_X : PALM_X;
            Vector3f offset = modelToWorld(pose, side, PALM_Y, endYaw, scale);

            // Crouching lowers the drawn model by 0.125 blocks at scale 1, which modelToWorld does
            // not include.
            double sneak = entity.isCrouching() ? -0.125 * scale : 0.0;
            return new Vec3(endX + offset.x, endY + offset.y + sneak, endZ + offset.z);
        }

        return new Vec3(endX, endY, endZ).add(restingOffset(arm, endYaw, scale, entity.getBbHeight()));
    }

    /** Shoulder position, lerped to the frame. */
    public static Vec3 shoulder(LivingEntity entity, HumanoidArm arm, float td) {
        double endX = Mth.lerp(td, entity.xo, entity.getX());
        double endY = Mth.lerp(td, entity.yo, entity.getY());
        double endZ = Mth.lerp(td, entity.zo, entity.getZ());
        float endYaw = Mth.rotLerp(td, entity.yBodyRotO, entity.yBodyRot);
        float scale = entity.getScale();

        Posed posed = MODEL.get(entity.getId());
        if (posed != null && now() - posed.tick() <= STALE_TICKS) {
            ArmPose pose = arm == HumanoidArm.RIGHT ? posed.right() : posed.left();

            // The arm pivot itself, which is the shoulder.
            Vector3f offset = modelToWorld(pose, 0.0f, 0.0f, endYaw, scale);
            double sneak = entity.isCrouching() ? -0.125 * scale : 0.0;
            return new Vec3(endX + offset.x, endY + offset.y + sneak, endZ + offset.z);
        }

        Vec3 rest = restingOffset(arm, endYaw, scale, entity.getBbHeight());
        // Without a pose, the shoulder is taken as 40% of the resting hand's horizontal offset, at
        // 78% of the box height. That is about 1.40 blocks for a height of 1.8.
        return new Vec3(endX + rest.x * 0.4, endY + entity.getBbHeight() * 0.78, endZ + rest.z * 0.4);
    }

    /** Where the caster is looking. */
    public static Vec3 facing(LivingEntity entity, float td) {
        return entity.getViewVector(td);
    }

    // -- internals ----------------------------------------------------------------------------------

    /**
     * Model-pixel point on an arm, through the arm and body transforms, into an offset from the feet.
     *
     * <p>The arm rotation is applied with {@code rotationZYX(roll, yaw, pitch)}, then the pivot is added.
     */
    public static Vector3f modelToWorld(ArmPose pose, float px, float py, float endYaw, float scale) {
        // Pixels are rotated by the arm's roll, yaw and pitch, moved to the pivot, and only then
        // converted to blocks at 1/16 per pixel.
        Vector3f p = new Vector3f(px, py, 0.0f)
                .rotate(new Quaternionf().rotationZYX(pose.roll(), pose.yaw(), pose.pitch()))
                .add(pose.pivotX(), pose.pivotY(), pose.pivotZ())
                .mul(PIXEL);

        // model space is flipped on x and y relative to the world
        float s = PLAYER_SCALE * scale;
        // Model y grows downward from an origin MODEL_LIFT above the feet, so y is measured from
        // the lift and negated. A pivot 2 pixels down gives p.y = 0.125 and -(0.125 - 1.501) *
        // 0.9375 ≈ 1.29 blocks above the feet at scale 1.
        Vector3f flipped = new Vector3f(-p.x * s, -(p.y - MODEL_LIFT) * s, p.z * s);

        // turn with the body rotation
        return flipped.rotateY((float) Math.toRadians(180.0f - endYaw));
    }

    /** Offset from the feet to the hand when nothing was captured. */
    static Vec3 restingOffset(HumanoidArm arm, float yaw, float scale, float height) {
        // Forward is (-sin, 0, cos) of the yaw and right is forward turned a quarter. At yaw 0,
        // scale 1 and height 1.8, the right hand rests at (-0.35, 1.26, 0.5).
        double theta = Math.toRadians(yaw);
        double fx = -Math.sin(theta);
        double fz = Math.cos(theta);
        double rx = -fz;
        double rz = fx;

        double lateral = (arm == HumanoidArm.RIGHT ? 0.35 : -0.35) * scale;
        double forward = 0.5 * scale;

        return new Vec3(fx * forward + rx * lateral, height * 0.7, fz * forward + rz * lateral);
    }

    private static long now() {
        Minecraft mc = Minecraft.getInstance();

        // With no level every capture is stamped 0 and every staleness check compares against 0.
        return mc.level != null ? mc.level.getGameTime() : 0;
    }
}
