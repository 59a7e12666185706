/*
 * Draws every rune spell of the client level after translucent geometry, in two stages. First an
 * FxPainter batch runs through each FX pass in order and paints, for every rune, a flat soft glow
 * and a thin ring at its centre. After that batch is finished, each rune gets its own textured
 * square that spins about the vertical axis. centre, alpha, warning and colour feed both stages,
 * so glow, ring and circle follow the same host and share one fade and colour.
 */
package dev.solbevan.mo_mana.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.client.screen.MagicCircleRenderer;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.runespell.RuneKind;
import dev.solbevan.mo_mana.runespell.RuneSpell;
import dev.solbevan.mo_mana.runespell.RuneSpells;

import java.util.List;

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
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Rune spells as atlas FX: a glowing ground ring painted by the shared {@link FxPainter}, plus a
 * spinning textured magic circle per rune. Hazard runes brighten and spin faster as they near
 * their end.
 */
public final class RuneSpellRenderer {
    /** Lifts the effects off the block top face so they read above the ground. */
    private static final double LIFT = 0.03;
    /**
     * Ticks spent fading in after placement and fading out before the end tick.
     */
    private static final int FADE_TICKS = 5;
    /**
     * Length of the warning ramp for static and gravity runes.
     */
    private static final int WARNING_TICKS = 20;

    private RuneSpellRenderer() {
    }

    public static void register() {
        WorldRenderHook.AFTER_TRANSLUCENT.register(ctx -> {
            Minecraft mc = Minecraft.getInstance();
            ClientLevel level = mc.level;
            MultiBufferSource buffers = ctx.consumers();
            PoseStack pose = ctx.matrices();
            if (level == null || buffers == null || pose == null) {
                return;
            }
            List<RuneSpell> runes = RuneSpells.snapshot(level);
            if (runes.isEmpty()) {
                return; // steady state: allocation-free
            }
            float tickDelta = ctx.tickDelta();
            // Fractional game time, so fades, warning and spin move smoothly between ticks.
            double now = (double) level.getGameTime() + tickDelta;
            Vec3 cam = ctx.camera().getPosition();
            FxPainter fx = FxPainter.world(buffers, pose.last().pose(),
                    new Quaternionf(ctx.camera().rotation()), cam);
            // Ground effects lie flat.
            Quaternionf flat = new Quaternionf().rotationX((float) Math.toRadians(90));
            // The pass loop is outermost, so each pass paints all runes before the next pass
            // begins.
            for (FxPass pass : FxPass.ordered()) {
                fx.begin(pass);
                for (RuneSpell spell : runes) {
                    // Raised 0.04 above the centre, just above the circle's 0.03 lift.
                    Vec3 c = centre(level, spell, tickDelta).add(0, 0.04, 0);
                    float alpha = alpha(spell, now);
                    float warning = warning(spell, now);
                    int rgb = colour(spell);
                    float r = (float) spell.radius();
                    // Glow alpha runs from 0.2 to 0.5 and ring alpha from 0.6 to 1.0 as warning
                    // goes from 0 to 1, both times the fade; warning 0.5 at full fade gives 0.35
                    // and 0.8.
                    fx.glow(c, flat, r * 1.2F, rgb, (0.2F + 0.3F * warning) * alpha);
                    fx.ring(c, flat, r, 0.07F, rgb, (0.6F + 0.4F * warning) * alpha);
                }
            }
            fx.finish();
            // The magic circles are drawn only after the atlas batch has ended.
            for (RuneSpell spell : runes) {
                draw(level, buffers, pose, cam, spell, tickDelta, now);
            }
        });
    }

    private static void draw(ClientLevel level, MultiBufferSource buffers, PoseStack pose, Vec3 cam,
                             RuneSpell spell, float tickDelta, double now) {
        // A stable texture pick per rune.
        ResourceLocation texture = MagicCircleRenderer.pick(spell.id() * 31L + spell.kind().ordinal());

        Vec3 c = centre(level, spell, tickDelta);
        // The radius is half the square's side, so a radius 3 rune draws a 6-wide circle.
        float size = (float) spell.radius() * 2;
        float warning = warning(spell, now);
        // Degrees are the age times a rate of 1.2 that rises to 7.2 at full warning, and prison
        // runes turn the other way; a 10-tick-old rune with no warning sits at 12 degrees.
        float spin = (float) (now - spell.placedTick()) * (1.2f + 6f * warning)
                * (spell.kind() == RuneKind.PRISON ? -1f : 1f);

        // Light is sampled half a block above the centre.
        int light = LevelRenderer.getLightColor(level,
                BlockPos.containing(c.x, c.y + 0.5, c.z));
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityTranslucentCull(texture));

        pose.pushPose();
        pose.translate(c.x - cam.x, c.y + LIFT - cam.y, c.z - cam.z);
        // Laying the quad flat first makes the Z spin a turn about the vertical axis.
        pose.mulPose(Axis.XP.rotationDegrees(90));
        pose.mulPose(Axis.ZP.rotationDegrees(spin));
        quad(vertices, pose.last().pose(), size, colour(spell),
                Math.min(1f, (0.75f + 0.25f * warning) * alpha(spell, now)), light);
        pose.popPose();
        // Ending this texture's batch at once submits each circle before the next rune is drawn.
        if (buffers instanceof MultiBufferSource.BufferSource bufferSource) {
            bufferSource.endBatch(RenderType.entityTranslucentCull(texture));
        }
    }

    /** Follows the host entity when it is loaded; otherwise the rune's own centre. */
    private static Vec3 centre(ClientLevel level, RuneSpell spell, float tickDelta) {
        Vec3 c = spell.center();
        // A negative host id means the rune has no host and stays at its stored centre.
        if (spell.hostId() < 0) {
            return c;
        }
        Entity host = level.getEntity(spell.hostId());
        if (host == null) {
            return c;
        }
        // Only x and z follow the host, interpolated by tickDelta; y stays at the rune's own
        // height.
        return new Vec3(Mth.lerp(tickDelta, host.xo, host.getX()), c.y,
                Mth.lerp(tickDelta, host.zo, host.getZ()));
    }

    /** Quick fade-in and last-moment fade-out, so placement and expiry never pop. */
    private static float alpha(RuneSpell spell, double now) {
        float age = (float) (now - spell.placedTick());
        float left = (float) (spell.endTick() - now);
        // The nearer end decides: at 2 ticks old this gives 0.4, at 5 or more ticks from both ends
        // 1, and past the end tick it clamps to 0.
        return Mth.clamp(Math.min(age, left) / FADE_TICKS, 0f, 1f);
    }

    /**
     * 0..1 ramp over the final ticks before a flame, static or gravity rune ends (flame: the
     * window after its follow time; the others: the last {@link #WARNING_TICKS} ticks).
     */
    private static float warning(RuneSpell spell, double now) {
        RuneKind kind = spell.kind();
        if (kind != RuneKind.FLAME && kind != RuneKind.STATIC && kind != RuneKind.GRAVITY) {
            return 0f;
        }
        // For flame, the window is the time left after following ends, floored at 1 so the
        // division never uses zero.
        int window = kind == RuneKind.FLAME
                ? Math.max(1, spell.lifetimeTicks() - spell.followTicks())
                : WARNING_TICKS;
        // With a 20-tick window and 5 ticks left this gives 1 - 5/20 = 0.75; more than a full
        // window left clamps to 0.
        return Mth.clamp(1f - (float) (spell.endTick() - now) / window, 0f, 1f);
    }

    /** Tier I rune colour, with a fixed fallback for unknown runes. */
    private static int colour(RuneSpell spell) {
        RuneDefinition definition = RuneDefinitionRegistry.get(spell.rune());
        return definition == null ? 0x8899FF : definition.color(ManipulationTier.I);
    }

    private static void quad(VertexConsumer vc, Matrix4f m, float size, int colour, float a, int light) {
        // size is the full side, so the corners sit at plus and minus half of it.
        float h = size * 0.5f;
        // Unpacks 0xRRGGBB into 0..1 channels; any bits above the low 24 are ignored.
        float r = ((colour >> 16) & 0xFF) / 255f;
        float g = ((colour >> 8) & 0xFF) / 255f;
        float b = (colour & 0xFF) / 255f;
        // The four corners are emitted once in each winding, so the square shows from both sides
        // under the culling render type.
        corner(vc, m, -h, -h, 0f, 0f, r, g, b, a, light);
        corner(vc, m, -h, h, 0f, 1f, r, g, b, a, light);
        corner(vc, m, h, h, 1f, 1f, r, g, b, a, light);
        corner(vc, m, h, -h, 1f, 0f, r, g, b, a, light);
        corner(vc, m, h, -h, 1f, 0f, r, g, b, a, light);
        corner(vc, m, h, h, 1f, 1f, r, g, b, a, light);
        corner(vc, m, -h, h, 0f, 1f, r, g, b, a, light);
        corner(vc, m, -h, -h, 0f, 0f, r, g, b, a, light);
    }

    private static void corner(VertexConsumer vc, Matrix4f m, float x, float y, float u, float v,
                               float r, float g, float b, float a, int light) {
        vc.addVertex(m, x, y, 0f).setColor(r, g, b, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0f, 0f, 1f);
    }
}
