package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import java.util.List;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Magic-circle visual drawn around casts. */
public final class CircleFx {
    // glyph sprites from the particle atlas
    private static final FxSprite GLYPHS = FxSprite.particleSet(new String[]{
            "sga_a", "sga_c", "sga_e", "sga_h", "sga_k",
            "sga_m", "sga_o", "sga_r", "sga_u", "sga_x"});

    private static final int WHITE = 0xffffff;

    /**
     * One circle placed in the world: where it sits, how it is oriented and sized,
     * its colour, spin and age, and the cast pose it belongs to.
     */
    public record Circle(Vec3 centre, Quaternionf plane, float size, int rgb,
                         float spin, float age, CastingPose pose, int id) {}

    private CircleFx() {}

    /** Paint all given magic circles, pass by pass. */
    public static void render(WorldRenderHook.Context context, List<Circle> circles) {
        // Nothing is drawn and no painter is created when there are no circles or the context
        // lacks buffers or matrices.
        if (circles.isEmpty() || context.consumers() == null || context.matrices() == null) return;
        FxPainter painter = FxPainter.world(context.consumers(), context.matrices().last().pose(),
                new Quaternionf(context.camera().rotation()), context.camera().getPosition());
        // The pass is the outer loop, so every circle is drawn for one pass before the next pass
        // begins.
        for (FxPass pass : FxPass.ordered()) {
            painter.begin(pass);
            for (Circle circle : circles) {
                dress(painter, circle);
            }
        }
        // The painter is finished once, after every pass.
        painter.finish();
    }

    private static void dress(FxPainter painter, Circle c) {
        CastFxStyle style = style(c.pose());
        float radius = c.size() * 0.5F;
        // Tier is the enum ordinal, so reordering the tier constants changes ring widths, the
        // extra rings and the spark and streak counts.
        int tier = c.pose().tier().ordinal();
        // Pulse swings between 0.5 and 1.0: sin = 1 gives 1.0 and sin = -1 gives 0.5, over about
        // 35 age units per cycle.
        float pulse = 0.75F + 0.25F * Mth.sin(c.age() * 0.18F);
        boolean underfoot = c.pose().underfoot();

        // ground glow + the ring that IS the circle
        painter.glow(c.centre(), c.plane(), radius * 1.25F, c.rgb(), 0.22F * pulse);
        // The band widens with tier: 0.06 at tier 0 and 0.10 at tier 2.
        painter.ring(c.centre(), c.plane(), radius * 0.98F, 0.06F + 0.02F * tier, c.rgb(), 0.65F * pulse);
        painter.ring(c.centre(), c.plane(), radius * 0.98F, 0.02F, style.hot(), 0.55F * pulse);
        if (tier >= 1) { // an inner loop, pulsing out of phase
            // Adding pi inverts the sine, so this ring is brightest while the outer rings are
            // dimmest, within the same 0.5 to 1.0 range.
            float counter = 0.75F + 0.25F * Mth.sin(c.age() * 0.18F + (float) Math.PI);
            painter.ring(c.centre(), c.plane(), radius * 0.66F, 0.04F, c.rgb(), 0.5F * counter);
        }
        if (tier >= 2) { // an outer rim catching the light
            painter.ring(c.centre(), c.plane(), radius * 1.18F, 0.03F, style.hot(), 0.3F * pulse);
        }

        sparks(painter, c, style, radius, tier);
        // Underfoot circles get rising streaks and never the stage extras; other circles get only
        // the stage extras.
        if (underfoot) {
            rising(painter, c, style, radius, tier);
        } else {
            stage(painter, c, style, radius);
        }
    }

    /** Embers riding the rim, trailed with short light beams. */
    private static void sparks(FxPainter painter, Circle c, CastFxStyle style, float radius, int tier) {
        int count = 4 + 2 * tier;
        // Spin is read in degrees and turned 1.6 times as fast as the given value.
        float turn = (float) Math.toRadians(c.spin()) * 1.6F;
        MoteRecipe debris = style.debris();
        for (int i = 0; i < count; i++) {
            // Sparks are evenly spaced; at tier 0 there are 4, a quarter turn apart.
            float angle = turn + i * (float) (Math.PI * 2.0) / count;
            Vec3 at = onRim(c, angle, radius * 0.98F);
            // The tail sits 0.35 rad behind, so each beam points towards increasing angle.
            Vec3 tail = onRim(c, angle - 0.35F, radius * 0.98F); // trails the spinner
            painter.beam(tail, at, 0.05F, c.rgb(), 0.6F);
            // The debris sprite is skipped when it has no sprite or uses LIT blend; otherwise it
            // is always drawn emissive at full brightness.
            if (debris.sprite() != null && debris.blend() != FxBlend.LIT) {
                painter.sprite(FxBlend.EMISSIVE, debris.sprite(),
                        (c.age() * 0.05F + i * 0.17F) % 1.0F, c.id() + i,
                        debris.flips(), at, 0.16F + 0.03F * tier, angle, debris.tint(),
                        0.9F, LightTexture.FULL_BRIGHT, false);
            }
            painter.glow(at, 0.09F, style.hot(), 0.9F);
        }
    }

    /** Ground-circle: motes rise through the ring — the thin end of a pillar of force. */
    private static void rising(FxPainter painter, Circle c, CastFxStyle style, float radius, int tier) {
        int streaks = 6 + 2 * tier;
        MoteRecipe wisp = style.wisp();
        for (int i = 0; i < streaks; i++) {
            // each streak owns its cycle + column, derived from its index
            float phase = (i * 0.618F) % 1.0F;
            // Rise runs from 0 to 1 and wraps about every 28.6 age units. A negative age would
            // make it negative, because Java % keeps the sign.
            float rise = (c.age() * 0.035F + phase) % 1.0F;
            float angle = i * (float) (Math.PI * 2.0) / streaks + phase;
            // Each foot sits between 0.85 and 1.0 of the radius.
            Vec3 foot = onRim(c, angle, radius * (0.85F + 0.15F * phase));
            float height = 0.15F + rise * 0.9F;
            Vec3 top = foot.add(0.0, height, 0.0);
            // The bottom is clamped to the foot, so a streak is at most 0.35 long. At rise 0 the
            // height is 0.15 and the whole streak is 0.15.
            Vec3 bottom = foot.add(0.0, Math.max(0.0, height - 0.35), 0.0);
            // Fade is 0 at both ends of the cycle, so the wrap from 1 back to 0 does not pop.
            float fade = Mth.sin(rise * (float) Math.PI); // in from the ground, out at the top
            painter.beam(bottom, top, 0.035F, c.rgb(), 0.55F * fade);
            // Only every other streak carries a wisp sprite.
            if (i % 2 == 0 && wisp.sprite() != null && wisp.blend() != FxBlend.LIT) {
                painter.sprite(FxBlend.EMISSIVE, wisp.sprite(), rise, c.id() + i,
                        wisp.flips(), top, 0.14F, angle, wisp.tint(),
                        0.8F * fade, LightTexture.FULL_BRIGHT, false);
            }
        }
    }

    /** Stage-dependent extras: drawing glyphs, waiting for mana, preparing. */
    private static void stage(FxPainter painter, Circle c, CastFxStyle style, float radius) {
        CastStage stage = c.pose().stage();
        if (stage.isDrawing()) {
            // flickering glyphs orbiting the rim
            int glyphs = 10;
            for (int i = 0; i < glyphs; i++) {
                // Spin is subtracted here but added for sparks, so the glyphs orbit against the
                // sparks.
                float angle = i * (float) (Math.PI * 2.0) / glyphs - (float) Math.toRadians(c.spin());
                // Negative sine values are clamped to zero, so each glyph is dark for half of its
                // flicker cycle.
                float flicker = Math.max(0.0F, Mth.sin(c.age() * 0.4F + i * 1.7F));
                painter.sprite(FxBlend.EMISSIVE, GLYPHS, 0.0F, c.id() + i, false,
                        onRim(c, angle, radius * 1.12F), 0.17F, 0.0F,
                        mix(c.rgb(), WHITE, 0.4F), 0.9F * flicker, LightTexture.FULL_BRIGHT, false);
            }
        } else if (stage == CastStage.SELECTING_MANA) {
            // a swelling glow while mana is chosen
            float swell = 0.6F + 0.4F * Mth.sin(c.age() * 0.25F);
            painter.glow(c.centre(), c.plane(), radius * 0.8F * swell, style.hot(), 0.35F);
        } else if (stage == CastStage.PREPARING) {
            // expanding white ring
            float run = (c.age() * 0.08F) % 1.0F;
            // Run repeats every 12.5 age units. The ring grows from 0.3 to 1.2 of the radius while
            // its alpha falls from 0.8 to 0.
            painter.ring(c.centre(), c.plane(), radius * (0.3F + 0.9F * run), 0.08F, WHITE, 0.8F * (1.0F - run));
        }
        // Drawn in every stage, including stages that match none of the branches above.
        painter.glow(c.centre(), 0.22F, style.hot(), 0.6F); // anchor hot core
    }

    /** A world point on the circle's plane, r from centre, angle around it. */
    private static Vec3 onRim(Circle c, float angle, float r) {
        Vector3f local = c.plane().transform(new Vector3f(
                Mth.cos(angle) * r, Mth.sin(angle) * r, 0.0F));
        return c.centre().add(local.x, local.y, local.z);
    }

    private static CastFxStyle style(CastingPose pose) {
        // A missing rune id and an unregistered rune both reach CastFxStyles.of as null.
        RuneDefinition rune = pose.rune() == null ? null
                : RuneDefinitionRegistry.get(pose.rune());
        return CastFxStyles.of(rune == null ? null : rune.manipulation());
    }

    /**
     * Blends each channel from a to b and drops any alpha bits. For example, mix(0x000000, WHITE,
     * 0.4) gives 102 per channel, which is 0x666666.
     */
    private static int mix(int a, int b, float t) {
        int r = Mth.lerpInt(t, (a >> 16) & 0xff, (b >> 16) & 0xff);
        int g = Mth.lerpInt(t, (a >> 8) & 0xff, (b >> 8) & 0xff);
        int bl = Mth.lerpInt(t, a & 0xff, b & 0xff);
        return (r << 16) | (g << 8) | bl;
    }
}
