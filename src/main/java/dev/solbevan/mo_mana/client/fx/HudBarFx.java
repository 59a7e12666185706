package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxSprite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * Effects drawn over a HUD bar, driven by how its fill changes.
 *
 * <ul>
 *   <li><b>Ghost trail</b> - on a drop, a fading beam covers the spent part of the bar.</li>
 *   <li><b>Bursts</b> - a drop, or queued feedback, throws sparks off the bar.</li>
 *   <li><b>Edge</b> - a pulsing glow and line at the fill edge, with glitter motes along the fill.</li>
 *   <li><b>Mood</b> - debt: crackle along the fill. Infinite: drifting glyphs. Full: a periodic sweep.
 *       Frozen: twinkles across the fill.</li>
 * </ul>
 */
public final class HudBarFx {

    private HudBarFx() {
    }

    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);
    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);
    private static final FxSprite GLYPHS = FxSprite.particleSet(new String[]{"sga_a", "sga_e", "sga_i", "sga_n",
            "sga_r", "sga_x"});

    private static final int WHITE = 0xFFFFFF;

    private static final long GHOST_MS = 650L;
    private static final long BURST_MS = 700L;

    /** How long the bar counts as gaining after the fill last rose. */
    private static final long GAIN_MS = 450L;

    /** Smallest drop in fraction that counts as spending. */
    private static final float SPEND_THRESHOLD = 0.010f;

    private record Ghost(float from, float to, int rgb, long startMs) {
    }

    private record Burst(float at, int rgb, long startMs, long seed, int count) {
    }

    private static final List<Ghost> GHOSTS = new ArrayList<>();
    private static final List<Burst> BURSTS = new ArrayList<>();
    private static final Random RANDOM = new Random();

    /**
     * NaN marks "no previous fill", so the first frame after clear only records the value.
     */
    private static float lastFraction = Float.NaN;
    private static boolean lastDebt;
    private static long lastGainMs;

    /** Colour of a queued feedback burst, or -1 when none is queued. */
    private static int pendingFeedback = -1;

    /** Queue a feedback burst in the given colour for the next draw. */
    public static void feedback(int rgb) {
        pendingFeedback = rgb;
    }

    public static void clear() {
        GHOSTS.clear();
        BURSTS.clear();
        lastFraction = Float.NaN;
        pendingFeedback = -1;
    }

    /**
     * Overlay a fill.
     *
     * @param fraction 0..1, this frame's fill
     * @param tint     hue of the fill
     * @param debt     the bar shows debt
     * @param infinite the pool is infinite
     * @param frozen   the pool is frozen
     */
    public static void render(GuiGraphics context, float left, float right, float top, float bottom, float fraction,
            int tint, boolean debt, boolean infinite, boolean frozen) {
        long now = Util.getMillis();
        // Time wraps every hour so the float keeps sub-frame precision. Each animation jumps once
        // at the wrap.
        float t = (now % 3_600_000L) / 1000f;

        track(fraction, tint, debt, now);

        float width = right - left;
        float height = bottom - top;
        float centerY = (top + bottom) * 0.5f;
        float edge = left + width * Mth.clamp(fraction, 0f, 1f);

        int hi = FxColor.mix(tint, WHITE, 0.55f);
        boolean rising = now - lastGainMs < GAIN_MS;

        FxPainter p = FxPainter.screen(context);

        // Edge effects are skipped when the fill is under a pixel wide.
        if (edge - left > 1f) {
            // Core
            float pulse = 0.7f + 0.3f * Mth.sin(t * (rising ? 9f : 3f));
            float r = height * (rising ? 1.5f : 1.1f) * pulse;
            p.glow(edge, centerY, r, tint, rising ? 0.75f : 0.5f);

            // Edge line
            p.beam(edge, top, edge, bottom, 2.5f, hi, 0.8f * pulse);

            // Motes drifting along the fill
            int motes = Math.max(2, Math.round((edge - left) / 18f));
            for (int i = 0; i < motes; i++) {
                // Offsets of 0.618 spread the motes unevenly along the fill.
                float along = (t * 0.22f + i * 0.618f) % 1f;
                float x = left + (edge - left) * along;
                float y = centerY + Mth.sin(t * 2f + i * 1.9f) * height * 0.25f;
                float size = Math.max(3f, height * 0.55f);
                float alpha = 0.7f * Mth.sin(along * Mth.PI);

                p.sprite(GLITTER, (t * 0.5f + i * 0.3f) % 1f, i, true, x, y, size, 0f, hi, alpha);
            }

            // Sparks rising off the edge while the bar refills
            if (rising && !debt) {
                for (int i = 0; i < 3; i++) {
                    float rise = (t * 1.6f + i / 3f) % 1f;
                    float x = edge + (i - 1) * 1.5f;
                    float y = top - rise * height * 1.2f;
                    float size = Math.max(3f, height * 0.5f) * (1f - rise * 0.5f);
                    float alpha = 0.8f * (1f - rise);
                    p.sprite(SPARK, rise, i, true, x, y, size, 0f, hi, alpha);
                }
            }
        }

        // debt: crackle along the fill
        if (debt) {
            crackle(p, left, edge, top, bottom, now);
        }
        // infinite: glyphs drifting along the bar
        else if (infinite) {
            for (int i = 0; i < 5; i++) {
                float along = (t * 0.08f + i * 0.2f) % 1f;
                float x = left + width * along;
                float size = Math.max(4f, height * 0.7f);
                float alpha = 0.65f * Mth.sin(along * Mth.PI);
                p.sprite(GLYPHS, 0f, i, false, x, centerY + Mth.sin(t + i) * height * 0.2f, size, 0f, hi, alpha);
            }
        }
        // full: one flash sweeping left to right on a clock
        else if (fraction >= 0.999f) {
            // A 2.4 s cycle: the sweep crosses during the first half and nothing is drawn in the
            // second.
            float phase = (t % 2.4f) / 2.4f;

            if (phase < 0.5f) {
                float sweep = phase / 0.5f;
                for (int i = 0; i < 4; i++) {
                    float along = sweep - i * 0.05f;

                    // Trailing flashes appear only once the sweep has moved past their offset.
                    if (along < 0f)
                        continue;

                    float x = left + width * along;
                    float size = Math.max(4f, height * 0.8f) * (1f - i * 0.2f);
                    p.sprite(GLITTER, sweep, i, true, x, top, size, 0f, WHITE, 0.9f * Mth.sin(sweep * Mth.PI) * (1f - i * 0.2f));
                }
            }
        }

        // frozen: a crystal twinkle across the fill
        if (frozen && edge - left > 1f) {
            for (int i = 0; i < 4; i++) {
                float phase = t * 1.8f + i * 2.2f;
                // The negative half of the sine is cut to zero and the rest raised to the sixth
                // power, so each mote is dark half the cycle and flashes briefly.
                float twinkle = (float) Math.pow(Math.max(0f, Mth.sin(phase)), 6);
                // Fixed spots along the fill: 0.12, 0.39, 0.66 and 0.93.
                float x = left + (edge - left) * ((i * 0.27f + 0.12f) % 1f);
                float y = top + height * 0.3f;
                float size = Math.max(4f, height * 0.8f);
                int glint = 0xE8FAFF;

                p.sprite(GLITTER, (t * 0.3f) % 1f, i, true, x, y, size, 0f, glint, twinkle);
            }
        }

        ghosts(p, left, width, top, bottom, now);
        bursts(p, left, width, top, bottom, now);

        p.finish();
    }

    // -- spend tracking ---------------------------------------------------------------------------

    private static void track(float fraction, int tint, boolean debt, long now) {
        // A queued feedback burst starts at the current fill point
        if (pendingFeedback >= 0) {
            BURSTS.add(new Burst(fraction, pendingFeedback, now, RANDOM.nextLong(), 14));
            pendingFeedback = -1;
        }

        // In debt, spending makes the fill grow instead of shrink. Comparing fills across a debt
        // flip would report a false spend, so the baseline is reset.
        if (Float.isNaN(lastFraction) || debt != lastDebt) {
            lastFraction = fraction;
            lastDebt = debt;
            return;
        }

        // Positive means spent in either mode. For example, 0.60 to 0.45 outside debt is 0.15, and
        // 0.20 to 0.35 in debt is also 0.15.
        float spent = debt ? fraction - lastFraction : lastFraction - fraction;

        if (spent > SPEND_THRESHOLD) {
            float from = debt ? lastFraction : fraction;
            float to = debt ? fraction : lastFraction;

            GHOSTS.add(new Ghost(from, to, tint, now));
            // Spark count grows with the spend and is capped at 16. A spend of 0.1 gives 4 + 4 =
            // 8, and 0.3 or more gives 16.
            BURSTS.add(new Burst((from + to) * 0.5f, tint, now, RANDOM.nextLong(), Math.min(16, 4 + Math.round(spent * 40f))));
        } else if (spent < -0.0005f && !debt) {
            lastGainMs = now;
        }

        lastFraction = fraction;
    }

    private static void ghosts(FxPainter p, float left, float width, float top, float bottom, long now) {
        Iterator<Ghost> it = GHOSTS.iterator();

        while (it.hasNext()) {
            Ghost g = it.next();
            float age = (now - g.startMs()) / (float) GHOST_MS;

            if (age >= 1f) {
                it.remove();
                continue;
            }

            float xa = left + width * g.from();
            float xb = left + width * g.to();
            // Quadratic fade, so the ghost dims quickly at first.
            float alpha = 0.8f * (1f - age) * (1f - age);
            float centerY = (top + bottom) * 0.5f;
            float styleWidth = (bottom - top) * (1f + 0.4f * age);
            int tint = FxColor.mix(g.rgb(), WHITE, 0.6f);

            p.beam(xa, centerY, xb, centerY, styleWidth, tint, alpha);
        }
    }

    private static void bursts(FxPainter p, float left, float width, float top, float bottom, long now) {
        if (BURSTS.isEmpty())
            return;

        float height = bottom - top;

        Iterator<Burst> it = BURSTS.iterator();

        while (it.hasNext()) {
            Burst b = it.next();
            float age = (now - b.startMs()) / (float) BURST_MS;

            if (age >= 1f) {
                it.remove();
                continue;
            }

            // Reseeding from the burst's own seed gives the same spark directions every frame, so
            // each spark moves along a stable path.
            Random r = new Random(b.seed());
            float x = left + width * Mth.clamp(b.at(), 0f, 1f);
            float y = (top + bottom) * 0.5f;
            int tint = FxColor.mix(b.rgb(), WHITE, 0.4f);

            for (int i = 0; i < b.count(); i++) {
                float dirX = (r.nextFloat() - 0.5f) * width * 0.35f;
                float dirY = -(0.6f + r.nextFloat()) * height * 2.2f;
                // Gravity grows with the square of age, so sparks arc back down.
                float grav = age * age * height * 3f;
                float sparkX = x + dirX * age;
                float sparkY = y + dirY * age + grav;
                float size = Math.max(3f, height * 0.6f) * (1f - age * 0.4f);
                float alpha = 0.9f * (1f - age);

                p.sprite(SPARK, age, i, true, sparkX, sparkY, size, 0f, tint, alpha);
            }
        }
    }

    private static void crackle(FxPainter p, float left, float edge, float top, float bottom, long now) {
        if (edge - left < 4f)
            return;

        // The seed changes every 70 ms, so the crackle holds its shape within that window and then
        // jumps.
        Random r = new Random(now / 70L);
        float height = bottom - top;

        for (int arc = 0; arc < 2; arc++) {
            float x = left + (edge - left) * r.nextFloat();
            float y = top + height * r.nextFloat();
            int segments = 4;

            for (int s = 0; s < segments; s++) {
                // The -0.3 bias pushes arcs mostly rightward. Clamping keeps them inside the
                // filled part.
                float nx = Mth.clamp(x + (r.nextFloat() - 0.3f) * height * 1.2f, left, edge);
                float ny = Mth.clamp(y + (r.nextFloat() - 0.5f) * height, top, bottom);

                p.beam(x, y, nx, ny, 2f, 0xFF5050, 0.8f);
                p.beam(x, y, nx, ny, 0.8f, 0xFFE0D0, 0.9f);
                x = nx;
                y = ny;
            }
        }
    }
}
