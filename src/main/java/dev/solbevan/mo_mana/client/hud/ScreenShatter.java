package dev.solbevan.mo_mana.client.hud;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * The screen shatter of a catastrophe. The frame cracks like glass from the point of the final blow,
 * then the screen cracks, the whole view splinters, and the shards fall away: three phases over two and a
 * quarter seconds. The pattern is built from the given seed.
 */
public final class ScreenShatter {

    /**
     * The crack spreads from the impact for this long. With HOLD_MS and FALL_MS this sets the
     * timeline: the crack grows until 450 ms, holds until 750 ms (BREAK_AT), and the shards fall
     * until 2250 ms (END_AT).
     */
    private static final long GROW_MS = 450;
    /** The screen cracks for this long before the shards fall. */
    private static final long HOLD_MS = 300;
    private static final long FALL_MS = 1_500;
    private static final long BREAK_AT = GROW_MS + HOLD_MS;
    private static final long END_AT = BREAK_AT + FALL_MS;

    /**
     * The alpha byte is left zero; each draw passes its own opacity beside the colour.
     */
    private static final int CRACK_GLOW = 0x00E0_201A;
    private static final int CRACK_CORE = 0x00FF_F0EC;

    /**
     * Only one shatter runs at a time, and a new start replaces the one running. The snapshot
     * outlives a shatter that is replaced and is reused, resized if need be, until clear().
     */
    @Nullable
    private static Running running;
    @Nullable
    private static TextureTarget snapshot;

    private ScreenShatter() {}

    /** One shatter: its shape is seeded and fitted to the screen it is first drawn on. */
    private static final class Running {

        final long seed;
        final float intensity;
        final long startedAt;

        @Nullable
        ShatterPattern pattern;
        float width;
        float height;

        /** One-way: the grab runs once, however long the shatter is drawn, and it only ever reads the frame. */
        boolean broken;
        boolean copyFailed;

        Running(long seed, float intensity) {
            this.seed = seed;
            this.intensity = intensity;
            this.startedAt = Util.getMillis();
        }

        /** The pattern, fitted to this screen and rebuilt on a resize. */
        ShatterPattern pattern(float width, float height) {
            // An exact comparison is enough, since the GUI size changes only on a resize. The
            // rebuild uses the same seed, so it is the same pattern fitted to the new size.
            if (this.pattern == null || width != this.width || height != this.height) {
                this.pattern = ShatterPattern.of(this.seed, this.intensity, width, height);
                this.width = width;
                this.height = height;
            }
            return this.pattern;
        }
    }

    /** Begins a shatter. {@code strength} is the eruption's real strength; the config supplies the cap. */
    public static void start(float strength, long seed) {
        // The floor on the cap keeps a zero or negative config value from dividing by zero. A
        // strength of 6 under a cap of 8 gives intensity 0.75, anything at or above the cap gives
        // 1, and a negative strength gives 0.
        double cap = Math.max(0.001, MoManaConfig.get().catastrophe.maxStrength);
        ScreenShatter.running = new Running(seed, (float) Math.min(1.0, Math.max(0.0, strength) / cap));
    }

    /** Stops the shatter and frees the grab of the frame. */
    public static void clear() {
        running = null;
        releaseSnapshot();
    }

    /** Draws the crack and, while it lasts, the fall of the shards. */
    public static void render(final GuiGraphics context) {
        // The local copy keeps this shatter in hand even though clear() below sets the field to
        // null.
        Running shatter = running;
        if (shatter == null) {
            return;
        }
        long elapsed = Util.getMillis() - shatter.startedAt;
        if (elapsed >= END_AT) {
            clear();
            return;
        }

        // These sizes are in GUI units; the pattern, the shard motion and the texture lookup all
        // work in them.
        final float width = context.guiWidth();
        final float height = context.guiHeight();
        ShatterPattern pattern = shatter.pattern(width, height);

        // Once the copy has failed, the rest of the shatter stays as cracks, which drawCracks
        // fades out over FALL_MS.
        if (elapsed >= BREAK_AT && !shatter.copyFailed) {
            // The grab happens on the first frame past BREAK_AT, before anything of the shatter is
            // drawn on that frame.
            if (!shatter.broken) {
                shatter.broken = true;
                // On failure the cracks are still drawn this frame, so no frame goes blank.
                shatter.copyFailed = !copyFrame(context);
                if (shatter.copyFailed) {
                    drawCracks(context, pattern, elapsed);
                    return;
                }
            }
            // This runs from 0 toward 1 across the fall; 750 ms into it gives 0.5.
            float fall = (elapsed - BREAK_AT) / (float) FALL_MS;
            drawShards(context, pattern, fall, width, height);
            return;
        }
        drawCracks(context, pattern, elapsed);
    }

    /** Draws the crack making its way out from the impact, long arms last, over the rendered world. */
    private static void drawCracks(final GuiGraphics context, final ShatterPattern pattern, final long elapsed) {
        // The front eases out cubically. At 225 ms, half of GROW_MS, it stands at 1 - 0.5³ = 87.5%
        // of the reach. Arms reaching past the front are skipped, so the long ones show last.
        float grow = Math.min(1f, elapsed / (float) GROW_MS);
        float front = pattern.reach() * (1f - (1f - grow) * (1f - grow) * (1f - grow));
        // Full strength until BREAK_AT, then a linear fade over FALL_MS. Only cracks drawn after a
        // failed copy are ever faded.
        float fade = elapsed <= BREAK_AT ? 1f : Math.max(0f, 1f - (elapsed - BREAK_AT) / (float) FALL_MS);

        float guiScale = (float) net.minecraft.client.Minecraft.getInstance().getWindow().getGuiScale();
        // The widths shrink with the GUI scale to keep near the same pixel thickness. At scale 2
        // they are 2.1 and 0.85 GUI units.
        float glowPx = 3f / guiScale + 0.6f;
        float corePx = 1.2f / guiScale + 0.25f;

        final FxPainter painter = FxPainter.screen(context);
        painter.glow(pattern.impact().x(), pattern.impact().y(), 28 + 30 * grow, CRACK_GLOW, 0.45f * fade);
        for (final var crack : pattern.cracks()) {
            if (crack.reach() > front) {
                continue;
            }
            float fromX = crack.from().x(), fromY = crack.from().y();
            float toX = crack.to().x(), toY = crack.to().y();
            painter.beam(fromX, fromY, toX, toY, glowPx, CRACK_GLOW, 0.6f * fade);
            painter.beam(fromX, fromY, toX, toY, corePx, CRACK_CORE, 0.9f * fade);
        }
        painter.finish();
    }

    /** Copies the just-rendered frame out of the main target, or reports failure and the cracks stand alone. */
    private static boolean copyFrame(final GuiGraphics context) {
        try {
            // Flushing puts the GUI queued so far into the main target before it is copied.
            context.flush();
            RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
            int width = main.width, height = main.height;
            if (snapshot == null) {
                snapshot = new TextureTarget(width, height, false, Minecraft.ON_OSX);
            } else if (snapshot.width != width || snapshot.height != height) {
                snapshot.resize(width, height, Minecraft.ON_OSX);
            }
            // Read from the main target, draw into the snapshot: a colour-only, nearest-filtered blit.
            GlStateManager._glBindFramebuffer(36008, main.frameBufferId);
            GlStateManager._glBindFramebuffer(36009, snapshot.frameBufferId);
            GlStateManager._glBlitFrameBuffer(0, 0, width, height, 0, 0, width, height,
                    16384, 9728);
            // The main target is bound for writing again so the rest of the frame draws where it
            // expects. The failure path does the same after a partial attempt.
            main.bindWrite(true);
            return true;
        } catch (RuntimeException e) {
            MoMana.LOGGER.warn("Could not copy the frame for a screen shatter; showing cracks only.", e);
            Minecraft.getInstance().getMainRenderTarget().bindWrite(true);
            return false;
        }
    }

    /**
     * Draws the frozen frame as the pattern's shards: each one is the texture through its outline, slipping
     * to its side with its tilt, turning and dropping under gravity, and fading out over the last of the
     * fall.
     */
    private static void drawShards(final GuiGraphics context, final ShatterPattern pattern,
                                   final float fall, final float width, final float height) {
        TextureTarget frame = snapshot;
        if (frame == null) {
            return;
        }
        float diagonal = (float) Math.hypot(width, height);
        // At fall 0.5 the shards have covered a quarter of their path.
        float travel = fall * fall;               // a fall speeds up: the shards start close together
        // Opacity holds at 1 until 45% of the fall, then falls linearly to 0 at the end; at fall
        // 0.725 it is 0.5.
        float alpha = fall < 0.45f ? 1f : Math.max(0f, 1f - (fall - 0.45f) / 0.55f);
        float drop = fall * fall * height * 0.9f; // gravity takes them off the bottom
        // By the end of the fall each shard is at 82% of its size.
        float shrink = 1f - 0.18f * fall;         // they fall away from one another

        // Flushing draws the queued GUI first, so the shards, drawn straight from their own
        // buffer, land on top of it.
        context.flush();
        Matrix4f matrix = context.pose().last().pose();
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, frame.getColorTextureId());
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();

        BufferBuilder buffer = Tesselator.getInstance().begin(
                VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_TEX_COLOR);
        int vertices = 0;
        // This scratch array grows to the largest outline and is reused for every shard.
        float[][] moved = new float[0][];
        for (final ShatterPattern.Shard shard : pattern.shards()) {
            java.util.List<ShatterPattern.Point> outline = shard.outline();
            if (moved.length < outline.size()) {
                moved = new float[outline.size()][2];
            }
            // The turn grows with travel, so the spin starts slowly.
            float angle = shard.spin() * travel;
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            float offX = shard.dirX() * shard.speed() * diagonal * travel;
            float offY = shard.dirY() * shard.speed() * diagonal * travel + drop;
            float centreX = shard.centre().x(), centreY = shard.centre().y();
            for (int j = 0; j < outline.size(); j++) {
                float x = (outline.get(j).x() - centreX) * shrink;
                float y = (outline.get(j).y() - centreY) * shrink;
                moved[j][0] = centreX + x * cos - y * sin + offX;
                moved[j][1] = centreY + x * sin + y * cos + offY;
            }
            // A fan from the centre, each triangle carrying its own corners' picture of the frame.
            float puckerX = centreX + offX, puckerY = centreY + offY;
            for (int j = 0; j < outline.size(); j++) {
                int k = (j + 1) % outline.size();
                vertex(buffer, matrix, puckerX, puckerY, centreX, centreY, width, height, alpha);
                vertex(buffer, matrix, moved[j][0], moved[j][1], outline.get(j).x(), outline.get(j).y(), width, height, alpha);
                vertex(buffer, matrix, moved[k][0], moved[k][1], outline.get(k).x(), outline.get(k).y(), width, height, alpha);
                vertices += 3;
            }
        }
        // A pattern with no shards skips the build, since buildOrThrow refuses an empty buffer.
        if (vertices > 0) {
            BufferUploader.drawWithShader(buffer.buildOrThrow());
        }
        // Depth test and blend go back to the state the rest of the GUI is drawn with.
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();

        // A crack along every shard edge, falling with it.
        float edgeAlpha = alpha * Math.max(0f, 1f - fall * 1.6f);
        if (edgeAlpha > 0.01f) {
            float guiScale = (float) net.minecraft.client.Minecraft.getInstance().getWindow().getGuiScale();
            FxPainter painter = FxPainter.screen(context);
            for (final ShatterPattern.Shard shard : pattern.shards()) {
                // This must match the fill transform above exactly, or the cracks slide off the
                // shard edges. Change both together.
                float angle = shard.spin() * travel;
                float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
                float offX = shard.dirX() * shard.speed() * diagonal * travel;
                float offY = shard.dirY() * shard.speed() * diagonal * travel + drop;
                java.util.List<ShatterPattern.Point> outline = shard.outline();
                float centreX = shard.centre().x(), centreY = shard.centre().y();
                for (int j = 0; j < outline.size(); j++) {
                    ShatterPattern.Point a = outline.get(j), b = outline.get((j + 1) % outline.size());
                    float ax = (a.x() - centreX) * shrink, ay = (a.y() - centreY) * shrink;
                    float bx = (b.x() - centreX) * shrink, by = (b.y() - centreY) * shrink;
                    painter.beam(centreX + ax * cos - ay * sin + offX, centreY + ax * sin + ay * cos + offY,
                            centreX + bx * cos - by * sin + offX, centreY + bx * sin + by * cos + offY,
                            2f / guiScale + 0.4f, CRACK_GLOW, 0.5f * edgeAlpha);
                }
            }
            painter.finish();
        }
    }

    /** One shard vertex: its place on the screen and its place on the frozen frame, so it shows that point. */
    private static void vertex(final BufferBuilder buffer, final Matrix4f matrix,
                               final float screenX, final float screenY,
                               final float texelX, final float texelY,
                               final float width, final float height, final float alpha) {
        buffer.addVertex(matrix, screenX, screenY, 0f)
                .setUv(texelX / width, 1f - texelY / height)
                .setColor(1f, 1f, 1f, alpha);
    }

    /** Hands the frame back to the driver on the render thread, not in the middle of a frame being built. */
    private static void releaseSnapshot() {
        if (snapshot != null) {
            TextureTarget old = snapshot;
            // The field is cleared before the deferred destroy, so nothing later picks up a target
            // that is about to be freed.
            snapshot = null;
            RenderSystem.recordRenderCall(old::destroyBuffers);
        }
    }
}
