package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxLight;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxShape;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A swept band of light: its head runs through an {@link ArcSweep} over the swing, dragging a tapering tail; then
 * the tail catches up and the band fades. Flashing brightens it for the style's flash ticks.
 */
public final class Trail implements FxShape {

    /** How much of the sweep the tail lags behind the head. */
    private static final float TAIL = 0.6F;

    private final SweepFrameSource source;
    private final ArcSweep sweep;
    private final int swingTicks;
    private final int fadeTicks;
    private final TrailStyle style;
    private final long seed;

    private Trail(SweepFrameSource source, ArcSweep sweep, int swingTicks, int fadeTicks, TrailStyle style, long seed) {
        this.source = source;
        this.sweep = sweep;
        this.swingTicks = swingTicks;
        this.fadeTicks = fadeTicks;
        this.style = style;
        this.seed = seed;
    }

    /** A slash through {@code halfAngle} degrees either side of the aim, {@code reach} blocks long. */
    public static Trail slash(SweepFrameSource source, float reach, float halfAngle, boolean left, ArcSweep.Plane plane,
                              int swingTicks, int fadeTicks, TrailStyle style, long seed) {
        return new Trail(source, new ArcSweep(reach, halfAngle, left, plane), swingTicks, fadeTicks, style, seed);
    }

    @Override
    public boolean done(FxLife life) {
        return life.age() >= swingTicks + fadeTicks;
    }

    @Override
    public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float partialTick) {
        SweepFrame frame = source.frame(partialTick);
        if (frame == null) {
            return;
        }
        float time = life.age() + partialTick;
        float head = Mth.clamp(time / swingTicks, 0F, 1F);
        float fade = Mth.clamp((time - swingTicks) / Math.max(1, fadeTicks), 0F, 1F);
        float tail = Math.max(0F, head - TAIL * (1F - fade));
        if (head - tail < 1.0E-3F) {
            return;
        }
        float alpha = (1F - fade) * (1F + 0.6F * life.flash(partialTick, style.flashTicks()));
        double outer = sweep.reach();
        double inner = Math.max(style.clearance(), sweep.reach() * style.inner());
        int segments = Math.max(1, style.alongSegments());
        for (int i = 0; i < segments; i++) {
            float s0 = i / (float) segments;
            float s1 = (i + 1) / (float) segments;
            float a0 = tail + (head - tail) * s0;
            float a1 = tail + (head - tail) * s1;
            // Narrow at the tail, full at the head.
            float w0 = style.tailWidth() + (1F - style.tailWidth()) * s0;
            float w1 = style.tailWidth() + (1F - style.tailWidth()) * s1;
            Vec3 out0 = sweep.at(frame, a0, outer);
            Vec3 out1 = sweep.at(frame, a1, outer);
            Vec3 in0 = sweep.at(frame, a0, outer - (outer - inner) * w0);
            Vec3 in1 = sweep.at(frame, a1, outer - (outer - inner) * w1);
            painter.quad(style.blend(), style.surface(), style.window().along(s0, s1), head, in0, out0, out1, in1,
                    0xFFFFFF, 0.8F * alpha * s1, light(level, out1));
            for (int k = 0; k < style.layers().size(); k++) {
                float width = style.thickness() * w1 * (style.layers().size() - k) / style.layers().size();
                painter.beam(out0, out1, width, style.layers().get(k), 0.7F * alpha * s1);
            }
        }
        // Foam at the head, its glints laid out by the seed.
        Vec3 tip = sweep.at(frame, head, outer);
        painter.glow(tip, style.thickness() * 2.5F, style.foamColour(), 0.6F * alpha);
        painter.glow(sweep.at(frame, head, outer - (outer - inner) * ((seed & 0xFF) / 255F)), style.thickness(),
                style.foamColour(), 0.4F * alpha);
    }

    /** The world's light, with the block light raised to the style's floor; lit surfaces only. */
    private int light(@Nullable ClientLevel level, Vec3 at) {
        if (style.blend() != FxBlend.LIT) {
            return LightTexture.FULL_BRIGHT;
        }
        int light = FxLight.at(level, at);
        return LightTexture.pack(Math.max(light >> 4 & 0xF, style.minBlockLight()), light >> 20 & 0xF);
    }
}
