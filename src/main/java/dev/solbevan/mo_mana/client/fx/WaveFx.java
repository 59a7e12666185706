package dev.solbevan.mo_mana.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.solbevan.atlasvfx.AtlasRef;
import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders the wave spell: a translucent, double-sided wall of water textured with the
 * still-water block sprite, an emissive foam crest along its lip, and spray thrown off
 * the crest.
 */
public final class WaveFx {
    /** The still-water block sprite. */
    private static final FxSprite WATER = FxSprite.blocks(new String[]{"water_still"});

    /** The splash sheet, churning along the crest. */
    private static final FxSprite SPLASH = FxSprite.particleRun("splash", 4);
    /** Bubble pops along the foot of the wave. */
    private static final FxSprite FROTH = FxSprite.particleRun("bubble_pop", 5);

    /** Base water tint, mixed with the spell's colour. */
    private static final int WATER_TINT = 0x3F76E4;
    /** Foam colour along the crest. */
    private static final int FOAM = 0xE2F4FF;
    /** Rows of the face from the ground to the lip. */
    private static final int ROWS = 4;

    /** Spray flung off the crest. */
    private static final MoteRecipe SPRAY = new MoteRecipe(SPLASH, FxBlend.EMISSIVE, Motion.EMIT,
        0xCFEBFF, 0.14F, 16, 1.0F, 0.1F, 0.0F, 0.035F, 0.1F, true, false);

    /**
     * Entity id to the tick spray was last thrown, as in TattooFx. It is pruned once it holds more
     * than 64 ids.
     */
    private static final Map<Integer, Integer> LAST_SPRAY = new HashMap<>();

    private static final Random RANDOM = new Random();

    private WaveFx() {}

    /** Draws the wave body, the crest and spawns spray. Does nothing while the wave has no width. */
    public static void render(SpellProjectileEntity entity, float tickDelta, PoseStack matrices,
                              MultiBufferSource vertices, int light, Quaternionf camera) {
        float width = entity.waveWidth();
        if (width <= 0.0F) return;

        float life = entity.tickCount + tickDelta;
        // The wave grows to full height over its first five ticks.
        float rise = Math.min(1.0F, life / 5.0F);
        // Width 4 gives a crest of 1.8 in the middle once fully risen.
        float crest = width * 0.45F * rise;

        Frame frame = Frame.of(entity);

        // Width 4 gives 6 columns (the floor), width 10 gives 15, and from about 16 upward the cap
        // of 24 applies.
        int columns = Mth.clamp(Math.round(width * 1.5F), 6, 24);

        int tint = mix(WATER_TINT, entity.color(), 0.4F);

        PoseStack.Pose entry = matrices.last();
        // This render type culls back faces, which is why quad writes both windings.
        VertexConsumer body = vertices.getBuffer(RenderType.entityTranslucentCull(AtlasRef.BLOCK.texture()));

        // Without the water sprite only the body is skipped. The crest and spray still draw.
        TextureAtlasSprite water = WATER.frame(0.0F, 0, false);
        if (water != null) {
            // A grid of quads, columns across the front and rows up the face.
            for (int i = 0; i < columns; i++) {
                // j runs to ROWS inclusive, so the top strip joins the lip to the curl row at ROWS
                // + 1.
                for (int j = 0; j <= ROWS; j++) {
                    Vector3f a = frame.at(point(i, j, columns, width, crest, life));
                    Vector3f b = frame.at(point(i + 1, j, columns, width, crest, life));
                    Vector3f c = frame.at(point(i + 1, j + 1, columns, width, crest, life));
                    Vector3f d = frame.at(point(i, j + 1, columns, width, crest, life));

                    // More opaque up the face, fading towards the left and right edges.
                    float lower = rowAlpha(j) * edgeAlpha(i, columns);
                    float upper = rowAlpha(j + 1) * edgeAlpha(i, columns);
                    float lowerNext = rowAlpha(j) * edgeAlpha(i + 1, columns);
                    float upperNext = rowAlpha(j + 1) * edgeAlpha(i + 1, columns);

                    // Paler up the face.
                    int low = mix(tint, 0xFFFFFF, (j / (float) (ROWS + 1)) * 0.3F);
                    int high = mix(tint, 0xFFFFFF, ((j + 1) / (float) (ROWS + 1)) * 0.3F);

                    // Colours and alphas follow the corners: a and b sit on row j, and c and d on
                    // row j + 1.
                    quad(body, entry, a, b, c, d, water, low, high, lower, lowerNext, upperNext, upper, light);
                }
            }
        }

        // Points are relative to the entity pose, so no camera offset is subtracted.
        FxPainter painter = FxPainter.world(vertices, entry.pose(), camera, Vec3.ZERO);

        // The crest, drawn as light: a wide foam beam and a narrower white one along the lip,
        // with splash sprites on top and froth at the foot.
        for (FxPass pass : new FxPass[] { FxPass.emissive(AtlasRef.PARTICLE), FxPass.GLOW }) {
            painter.begin(pass);
            Vec3 previous = null;
            // There are columns + 1 crest points. A beam joins each point to the previous one,
            // giving one beam per column.
            for (int i = 0; i <= columns; i++) {
                float shoulder = shoulder(i, columns);

                Vec3 top = vec(frame.at(point(i, ROWS + 1, columns, width, crest, life)));
                Vec3 foot = vec(frame.at(point(i, 0, columns, width, crest, life))).add(frame.forward(0.15));

                if (previous != null) {
                    painter.beam(previous, top, 0.45F * shoulder, FOAM, 0.45F * rise);
                    painter.beam(previous, top, 0.14F * shoulder, 0xFFFFFF, 0.6F * rise);
                }
                previous = top;

                // The per-column offset keeps neighbouring sprites on different frames.
                float churn = (float) ((life * 0.09 + i * 0.37) % 1.0);
                painter.sprite(FxBlend.EMISSIVE, SPLASH, churn, i, true, top,
                    (0.6F + 0.35F * shoulder) * rise, i * 1.7F + life * 0.05F, FOAM, 0.75F * rise, LightTexture.FULL_BRIGHT, false);

                float froth = (float) ((life * 0.07 + i * 0.53) % 1.0);
                painter.sprite(FxBlend.EMISSIVE, FROTH, froth, i, true, foot,
                    0.5F * rise, i * 2.3F, FOAM, 0.5F * rise, LightTexture.FULL_BRIGHT, false);
            }
        }

        painter.finish();

        spray(entity, frame, columns, width, crest, life);
    }

    /**
     * Spray thrown off the crest, at most once per entity per tick, since an entity can be
     * rendered more than once a tick.
     */
    private static void spray(SpellProjectileEntity entity, Frame frame, int columns, float width,
                              float crest, float life) {
        Integer last = LAST_SPRAY.put(entity.getId(), entity.tickCount);
        if (last != null && last == entity.tickCount) return;
        if (LAST_SPRAY.size() > 64) LAST_SPRAY.keySet().removeIf(id -> entity.level().getEntity(id) == null);

        Vec3 origin = entity.position();
        Vec3 motion = entity.getDeltaMovement();
        // 12 columns at density 1 give 6 motes per tick.
        int count = Math.round(columns * 0.5F * MoManaFx.density());

        for (int n = 0; n < count; n++) {
            int i = RANDOM.nextInt(columns + 1);
            // Frame points are relative to the entity, and spray spawns in world space, so the
            // position is added.
            Vec3 top = origin.add(vec(frame.at(point(i, ROWS + 1, columns, width, crest, life))));
            // Carried along with the wave, pushed ahead and tossed up with some sideways scatter.
            Vec3 throwOff = motion.scale(0.6)
                .add(frame.forward(0.05 + RANDOM.nextDouble() * 0.08))
                .add((RANDOM.nextDouble() - 0.5) * 0.08, 0.08 + RANDOM.nextDouble() * 0.1,
                    (RANDOM.nextDouble() - 0.5) * 0.08);
            WorldFx.spawn(SPRAY, top, throwOff, 1.0F + RANDOM.nextFloat() * 0.6F);
        }
    }

    /**
     * The wave in its own frame: {@code x} across the front, {@code y} up, {@code z}
     * along the horizontal direction of travel.
     */
    private record Frame(Vector3f right, Vector3f up, Vector3f ahead) {
        static Frame of(SpellProjectileEntity entity) {
            Vec3 heading = entity.getDeltaMovement();
            // When horizontal speed is below about 0.001, the wave is oriented by facing instead.
            if (heading.horizontalDistanceSqr() < 1.0e-6) heading = entity.facing();

            Vector3f ahead = new Vector3f((float) heading.x, 0.0F, (float) heading.z);
            // Facing straight up or down leaves no horizontal part to normalise, so +z is used.
            if (ahead.lengthSquared() < 1.0e-6F) ahead.set(0.0F, 0.0F, 1.0F);
            ahead.normalize();

            Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
            // For ahead = +z this gives right = +x.
            Vector3f right = new Vector3f(up).cross(ahead).normalize();
            return new Frame(right, up, ahead);
        }

        Vector3f at(Vector3f local) {
            return new Vector3f(right).mul(local.x)
                .add(new Vector3f(up).mul(local.y))
                .add(new Vector3f(ahead).mul(local.z));
        }

        Vec3 forward(double by) {
            return new Vec3(ahead.x * by, ahead.y * by, ahead.z * by);
        }
    }

    /**
     * Profile point, wave-local: {@code j == 0} is the water on the ground and
     * {@code j == ROWS} the lip; any row above that is the back of the curl.
     */
    static Vector3f point(int i, int j, int columns, float width, float crest, float life) {
        float across = (float) i / columns * 2.0F - 1.0F;    // -1…1 along the front
        float shoulder = shoulder(i, columns);
        float height = crest * shoulder;

        // The lower flanks lead the middle.
        float lead = (1.0F - shoulder) * width * 0.22F;

        // A slow shimmer across the face.
        float ripple = (float) Math.sin(life * 0.55 + i * 0.9) * height * 0.08F;

        if (j > ROWS) {
            // Above the lip: curled forward over the face.
            return new Vector3f(across * width * 0.5F, height * 0.9F + ripple, lead + height * 0.62F);
        }

        float v = j / (float) ROWS;
        // v^1.8 keeps the foot nearly upright. The lip leans 0.42 × height forward, and the curl
        // row reaches 0.62.
        float lean = (float) Math.pow(v, 1.8) * height * 0.42F;
        // The ripple is scaled by v, so the ground row does not move.
        return new Vector3f(across * width * 0.5F, height * v + ripple * v, lead + lean);
    }

    /** Height factor across the front: 1 in the middle, 0.45 at the edges. */
    private static float shoulder(int i, int columns) {
        float across = (float) i / columns * 2.0F - 1.0F;
        return 1.0F - across * across * 0.55F;
    }

    /** Opacity by row: 0.3 at the ground, rising to 0.85 at the lip. */
    static float rowAlpha(int row) {
        // Rows past ROWS are clamped, so the curl row keeps the lip's 0.85.
        return 0.3F + 0.55F * Math.min(1.0F, row / (float) ROWS);
    }

    /** Opacity across the front: full in the middle, fading to nothing at the edges. */
    static float edgeAlpha(int i, int columns) {
        float across = Math.abs((float) i / columns * 2.0F - 1.0F);
        // The fourth power stays near full across most of the front: across 0.5 gives about 0.94.
        return 1.0F - across * across * across * across;
    }

    private static void quad(VertexConsumer out, PoseStack.Pose entry, Vector3f a, Vector3f b,
                             Vector3f c, Vector3f d, TextureAtlasSprite sprite,
                             int low, int high, float aa, float ba, float ca, float da, int light) {
        // Each cell gets the whole sprite, so the texture repeats per cell, with v1 at the lower
        // edge.
        float u0 = sprite.getU0(), u1 = sprite.getU1();
        float v0 = sprite.getV0(), v1 = sprite.getV1();
        vertex(out, entry, a, u0, v1, low, aa, light);
        vertex(out, entry, b, u1, v1, low, ba, light);
        vertex(out, entry, c, u1, v0, high, ca, light);
        vertex(out, entry, d, u0, v0, high, da, light);

        // Reversed winding, so the face is visible from both sides.
        vertex(out, entry, d, u0, v0, high, da, light);
        vertex(out, entry, c, u1, v0, high, ca, light);
        vertex(out, entry, b, u1, v1, low, ba, light);
        vertex(out, entry, a, u0, v1, low, aa, light);
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose entry, Vector3f p, float u, float v,
                               int rgb, float alpha, int light) {
        // Alpha is clamped before scaling so the byte stays in 0..255. The normal always points
        // straight up, whatever the face's direction.
        out.addVertex(entry, p.x, p.y, p.z)
            .setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF,
                (int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F))
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(entry, 0.0F, 1.0F, 0.0F);
    }

    private static Vec3 vec(Vector3f v) {
        return new Vec3(v.x, v.y, v.z);
    }

    /**
     * Only the RGB channels are blended. Both alpha bytes are dropped and the result's alpha byte
     * is zero.
     */
    private static int mix(int from, int to, float t) {
        int r = Mth.lerpInt(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int g = Mth.lerpInt(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = Mth.lerpInt(t, from & 0xFF, to & 0xFF);
        return (r << 16) | (g << 8) | b;
    }
}
