package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.mo_mana.rune.RunePoint;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/** The glyph(s) a casting hand is writing: the template itself kindles as it is drawn and a leading
 *  pip rides the stroke. All of it is drawn from the template ({@link RunePoint} cell space) mapped
 *  into the on-screen cell rectangle. */
public final class RuneGlyphFx {
    private static final int WHITE = 0xFFFFFF;
    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);
    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);

    private RuneGlyphFx() {}

    /** The template behind the draw. {@code drawn} is how far the stroke has travelled, as a 0-to-1
     *  fraction of the template; the part already drawn carries the drawn colour, the rest only a
     *  faint guide. Once drawing is complete the whole glyph flares for the first moments of
     *  {@code perfect}. */
    public static void under(GuiGraphics context, List<RunePoint> template, int cx, int cy, int size,
            int drawnRgb, double drawn, double perfect) {
        // Fewer than two points leave no segment to stroke, and path reads the point after each
        // index.
        if (template.size() < 2) {
            return;
        }
        // The drawn fraction becomes a position in vertex-index space, so it can be fed straight
        // to path. For example, 5 points with drawn 0.5 give heat 2.0, the third vertex. Clamping
        // keeps it between 0 and the last index.
        double heat = Mth.clamp(drawn, 0.0, 1.0) * (template.size() - 1);
        FxPainter painter = FxPainter.screen(context);
        // The width never drops below 4. A size of 20 gives 7.
        float width = Math.max(4.0F, size * 0.35F);
        // the guide, faint, for the part not yet drawn
        path(painter, template, cx, cy, size, heat, template.size() - 1, width * 0.8F,
                drawnRgb, 0.07F);
        // the drawn part
        path(painter, template, cx, cy, size, 0.0, heat, width, drawnRgb, 0.3F);
        if (drawn >= 1.0) {
            // the flare: bright and wide at the write, fading back to the settled glyph
            float flare = (float) Math.pow(1.0 - Mth.clamp(perfect, 0.0, 1.0), 2.0);
            // Past perfect 0.9 the flare is under 0.01, so both passes are skipped.
            if (flare > 0.01F) {
                path(painter, template, cx, cy, size, 0.0, template.size() - 1, width * 1.4F,
                        drawnRgb, 0.45F * flare);
                path(painter, template, cx, cy, size, 0.0, template.size() - 1, width * 0.45F,
                        FxColor.mix(drawnRgb, WHITE, 0.60F), 0.55F * flare);
            }
        }
        painter.finish();
    }

    /** The pip riding the stroke: a glow with sparks while writing, and a glitter burst once the
     *  stroke is complete. {@code pipRgb} colours the pip itself. */
    public static void over(GuiGraphics context, float headX, float headY, int size, int pipRgb,
            double drawn, double hold) {
        // The clock wraps every hour so the seconds stay small enough for float precision.
        float time = Util.getMillis() % 3_600_000L / 1000.0F;
        int spark = FxColor.mix(pipRgb, WHITE, 0.5F);
        FxPainter painter = FxPainter.screen(context);
        if (drawn < 1.0) {
            painter.glow(headX, headY, Math.max(4.0F, size * 0.35F), pipRgb, 0.7F);
            for (int i = 0; i < 2; i++) {
                // Each spark's age cycles 0 to 1 three and a half times a second. The two sparks
                // run half a cycle apart.
                float age = (time * 3.5F + i * 0.5F) % 1.0F;
                float angle = i * 2.7F + time * 4.0F; // radians: the spin around the pip
                float radius = 1.5F + size * 0.3F * age;
                painter.sprite(SPARK, age, i, true,
                        headX + Mth.cos(angle) * radius, headY + Mth.sin(angle) * radius,
                        Math.max(3.0F, size * 0.22F) * (1.0F - 0.5F * age), angle,
                        spark, 0.85F * (1.0F - age));
            }
        } else {
            // The burst runs over the first 0.4 of hold; hold 0.2 puts it halfway out. After that
            // nothing is drawn.
            float age = (float) Mth.clamp(hold * 2.5, 0.0, 1.0);
            if (age < 1.0F) {
                for (int i = 0; i < 6; i++) {
                    float angle = i * Mth.TWO_PI / 6.0F + 0.4F;
                    float radius = size * 0.55F * age;
                    painter.sprite(GLITTER, age, i, true,
                            headX + Mth.cos(angle) * radius, headY + Mth.sin(angle) * radius,
                            Math.max(3.0F, size * 0.25F), 0.0F,
                            spark, 1.0F - age);
                }
            }
        }
        painter.finish();
    }

    /** A single glowing pip at the given spot. */
    public static void pip(GuiGraphics context, float x, float y, int rgb) {
        FxPainter painter = FxPainter.screen(context);
        painter.glow(x, y, 5.0F, rgb, 0.7F);
        painter.finish();
    }

    /** A sealed slot waiting to unlock: a slow, faint breath of light. */
    public static void locked(GuiGraphics context, float x, float y) {
        float time = Util.getMillis() % 3_600_000L / 1000.0F;
        // The x term shifts the phase, so slots at different x breathe out of step.
        float breath = 0.5F + 0.5F * Mth.sin(time * 1.6F + x * 0.05F);
        FxPainter painter = FxPainter.screen(context);
        painter.glow(x, y, 9.0F, 0x7A6A9A, 0.12F + 0.12F * breath);
        painter.finish();
    }

    /** Strokes the [{@code from}, {@code to}] vertex span of the template as beams on screen. */
    private static void path(FxPainter painter, List<RunePoint> template, int cx, int cy, int size,
            double from, double to, float width, int rgb, float alpha) {
        // Skips empty spans and strokes too faint to see.
        if (to - from <= 0.0001 || alpha <= 0.004F) {
            return;
        }
        int last = template.size() - 1;
        // Walks only the segments that overlap [from, to]. Stopping before last keeps i + 1 in
        // range. For example, from 1.25 to 3.5 strokes segment 1 from 0.25, all of segment 2, and
        // segment 3 up to 0.5.
        for (int i = (int) Math.floor(from); i < Math.ceil(to) && i < last; i++) {
            // a and b are the span's ends as 0-to-1 fractions within segment i.
            double a = Math.max(from, i) - i;
            double b = Math.min(to, i + 1) - i;
            RunePoint p = template.get(i).lerp(template.get(i + 1), a);
            RunePoint q = template.get(i).lerp(template.get(i + 1), b);
            painter.beam((float) (cx + p.x() * size), (float) (cy + p.y() * size),
                    (float) (cx + q.x() * size), (float) (cy + q.y() * size), width, rgb, alpha);
        }
    }
}
