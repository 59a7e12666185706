/*
 * Draws a spinning sigil disc for each casting pose known on the client, after translucent world
 * geometry. The disc either hovers in front of the caster or lies under their feet. Each disc is a
 * textured quad cut into 24 vertical slices whose vertex colours carry a CircleGloss pulse and
 * sweep, and it is emitted front and back. Drawing also yields a CircleFx.Circle with the same
 * position, orientation, size, colour and spin. The frame's list of circles goes to CircleFx after
 * every disc is drawn.
 */
package dev.solbevan.mo_mana.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.client.ClientCastingPoses;
import dev.solbevan.mo_mana.client.fx.CircleFx;
import dev.solbevan.mo_mana.client.screen.MagicCircleRenderer;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class CastingCircleRenderer {
    /**
     * Used when a pose has no rune or its rune is not registered.
     */
    private static final int NEUTRAL = 0x8899FF;
    /**
     * The front disc sits this far ahead along body yaw, and FRONT_HEIGHT above the feet.
     */
    private static final double FRONT_DISTANCE = 0.85;
    private static final double FRONT_HEIGHT = 1.10;
    private static final float FRONT_SIZE = 1.15f;
    private static final double UNDERFOOT_LIFT = 0.04;
    private static final float UNDERFOOT_SIZE = 1.5f;
    /**
     * At 20 ticks a second this is 18 degrees a second, one turn every 20 seconds.
     */
    private static final float DEGREES_PER_TICK = 0.9f;

    private CastingCircleRenderer() {
    }

    /**
     * Registers the after-translucent pass that draws a sigil circle for every visible casting pose
     * and then hands the drawn circles to {@link CircleFx}. The local player's front circle is skipped
     * in first person.
     */
    public static void register() {
        WorldRenderHook.AFTER_TRANSLUCENT.register(context -> {
            Minecraft client = Minecraft.getInstance();
            ClientLevel world = client.level;
            MultiBufferSource consumers = context.consumers();
            PoseStack matrices = context.matrices();
            Map<Integer, CastingPose> poses = ClientCastingPoses.all();
            // Skips the whole pass, CircleFx included, when there is nowhere to draw or there are
            // no poses.
            if (world == null || consumers == null || matrices == null || poses.isEmpty()) return;
            Vec3 camera = context.camera().getPosition();
            float tickDelta = context.tickDelta();
            List<CircleFx.Circle> drawn = new ArrayList<>();
            for (var entry : poses.entrySet()) {
                Entity entity = world.getEntity(entry.getKey());
                // Skips ids the client cannot resolve and entities that are not living.
                if (!(entity instanceof LivingEntity caster)) continue;
                if (!entry.getValue().visible()) continue;
                // In first person only the local player's front disc is hidden; the underfoot disc
                // still draws.
                if (caster == client.player && client.options.getCameraType().isFirstPerson()
                        && !entry.getValue().underfoot()) continue;
                drawn.add(draw(world, consumers, matrices, camera, caster, entry.getValue(), tickDelta));
            }
            CircleFx.render(context, drawn);
        });
    }

    /** Draws one cast's sigil disc and returns its world-space description for {@link CircleFx}. */
    private static CircleFx.Circle draw(ClientLevel world, MultiBufferSource consumers, PoseStack matrices, Vec3 camera,
            LivingEntity caster, CastingPose pose, float tickDelta) {
        // Texture and gloss both key off the pose seed, so one cast keeps the same sigil.
        ResourceLocation texture = MagicCircleRenderer.pick(pose.seed());
        int rgb = colourOf(pose);
        // Uses age plus partial tick so the spin stays smooth between ticks.
        float spin = rotation(caster.tickCount + tickDelta);
        // Wall-clock milliseconds drive the gloss animation.
        long timeMs = Util.getMillis();

        double x = Mth.lerp(tickDelta, caster.xo, caster.getX());
        double y = Mth.lerp(tickDelta, caster.yo, caster.getY());
        double z = Mth.lerp(tickDelta, caster.zo, caster.getZ());
        // Light is sampled half a block above the interpolated feet.
        int light = LevelRenderer.getLightColor(world, BlockPos.containing(x, y + 0.5, z));
        VertexConsumer buffer = consumers.getBuffer(RenderType.entityTranslucentCull(texture));
        // Pushed and popped around the camera-relative transform, so the shared stack comes back
        // unchanged.
        matrices.pushPose();
        CircleFx.Circle circle;
        if (pose.underfoot()) {
            // Flat on the ground cover under the caster.
            double floor = underfootY(world, x, y, z);
            // The CircleFx record sits 0.01 above the drawn disc and uses the same X-then-Z
            // rotation as the matrix path.
            circle = new CircleFx.Circle(new Vec3(x, floor + 0.01, z),
                    new Quaternionf().rotationX((float) Math.toRadians(90.0)).rotateZ((float) Math.toRadians(spin)),
                    UNDERFOOT_SIZE, rgb, spin, caster.tickCount + tickDelta, pose, caster.getId());
            matrices.translate(x - camera.x, floor - camera.y, z - camera.z);
            matrices.mulPose(Axis.XP.rotationDegrees(90.0f));
            matrices.mulPose(Axis.ZP.rotationDegrees(spin));
            quad(buffer, matrices, UNDERFOOT_SIZE, rgb, 0.85f, light, timeMs, pose.seed());
        } else {
            // In front of the caster, following body yaw rather than head yaw.
            float yaw = Mth.rotLerp(tickDelta, caster.yBodyRotO, caster.yBodyRot);
            double radians = Math.toRadians(yaw);
            // Yaw 0 gives dz = 0.85 toward +Z; yaw 90 gives dx = -0.85.
            double dx = -Math.sin(radians) * FRONT_DISTANCE;
            double dz = Math.cos(radians) * FRONT_DISTANCE;
            circle = new CircleFx.Circle(new Vec3(x + dx, y + FRONT_HEIGHT, z + dz),
                    new Quaternionf().rotationY((float) Math.toRadians(-yaw)).rotateZ((float) Math.toRadians(spin)),
                    FRONT_SIZE, rgb, spin, caster.tickCount + tickDelta, pose, caster.getId());
            matrices.translate(x + dx - camera.x, y + FRONT_HEIGHT - camera.y, z + dz - camera.z);
            matrices.mulPose(Axis.YP.rotationDegrees(-yaw));
            matrices.mulPose(Axis.ZP.rotationDegrees(spin));
            quad(buffer, matrices, FRONT_SIZE, rgb, 0.90f, light, timeMs, pose.seed());
        }
        matrices.popPose();
        // An immediate buffer is flushed here, so each disc is drawn before the next one and
        // before CircleFx.
        if (consumers instanceof MultiBufferSource.BufferSource immediate)
            immediate.endBatch(RenderType.entityTranslucentCull(texture));
        return circle;
    }

    private static double underfootY(ClientLevel world, double x, double y, double z) {
        // Lifts the disc onto the cover height GroundFieldVisual reports for the caster's column.
        double cover = GroundFieldVisual.coverHeight(world, Mth.floor(x), Mth.floor(z), y);
        return y + cover + UNDERFOOT_LIFT;
    }

    public static int colourOf(CastingPose pose) {
        // A null rune and an unregistered rune both give NEUTRAL.
        if (pose.rune() == null) return NEUTRAL;
        RuneDefinition rune = RuneDefinitionRegistry.get(pose.rune());
        return rune == null ? NEUTRAL : rune.color(pose.tier());
    }

    public static float rotation(float ageTicks) {
        // Age 100 ticks gives 90 degrees.
        return ageTicks * DEGREES_PER_TICK;
    }

    /**
     * Draws the sigil as vertical slices, each edge tinted by {@link CircleGloss}'s pulse and sweep,
     * double-sided.
     */
    private static void quad(VertexConsumer buffer, PoseStack matrices, float size, int rgb, float alpha, int light,
                             long timeMs, long seed) {
        Matrix4f model = matrices.last().pose();
        float half = size * 0.5f;
        int slices = 24;
        // The pulse is shared by the whole disc. The sweep depends on u, so each slice edge gets
        // its own tint.
        float pulse = CircleGloss.pulse(timeMs, seed);
        for (int i = 0; i < slices; i++) {
            float u0 = (float) i / slices;
            float u1 = (float) (i + 1) / slices;
            float x0 = -half + size * u0;
            float x1 = -half + size * u1;
            int c0 = CircleGloss.tint(rgb, 0.65f * (pulse + CircleGloss.sweep(u0, timeMs, seed)));
            int c1 = CircleGloss.tint(rgb, 0.65f * (pulse + CircleGloss.sweep(u1, timeMs, seed)));
            // The first four corners are the front face. The next four repeat the quad in reverse
            // winding, so the culled render type still shows it from both sides.
            glossCorner(buffer, model, x0, -half, u0, 0.0f, c0, alpha, light);
            glossCorner(buffer, model, x0, half, u0, 1.0f, c0, alpha, light);
            glossCorner(buffer, model, x1, half, u1, 1.0f, c1, alpha, light);
            glossCorner(buffer, model, x1, -half, u1, 0.0f, c1, alpha, light);
            glossCorner(buffer, model, x1, -half, u1, 0.0f, c1, alpha, light);
            glossCorner(buffer, model, x1, half, u1, 1.0f, c1, alpha, light);
            glossCorner(buffer, model, x0, half, u0, 1.0f, c0, alpha, light);
            glossCorner(buffer, model, x0, -half, u0, 0.0f, c0, alpha, light);
        }
    }

    /** Emits one corner with a packed RGB colour. */
    private static void glossCorner(VertexConsumer buffer, Matrix4f model, float x, float y,
                                    float u, float v, int rgb, float alpha, int light) {
        // Unpacks 0xRRGGBB into 0..1 channels; alpha is passed in separately.
        corner(buffer, model, x, y, u, v,
                (rgb >> 16 & 0xFF) / 255.0f, (rgb >> 8 & 0xFF) / 255.0f, (rgb & 0xFF) / 255.0f, alpha, light);
    }

    private static void corner(VertexConsumer buffer, Matrix4f model, float x, float y, float u, float v,
                               float r, float g, float b, float a, int light) {
        // Every vertex lies at z = 0 in the disc's plane, with a fixed +Z normal and no overlay.
        buffer.addVertex(model, x, y, 0.0f)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0.0f, 0.0f, 1.0f);
    }
}
