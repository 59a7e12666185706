package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Magic-circle rendering for the HUD: large circles and small loadout badges. The callers draw
 * their own elements; this class draws the rings and energy in layers around them:
 *
 * <ul>
 *   <li>{@link #behind}: soft coloured glow before the element is drawn.</li>
 *   <li>{@link #over}: rings, sparks, glyphs and orbiting motes drawn after the element.</li>
 * </ul>
 */
public final class HudCircleFx {
    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);

    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);

    private static final FxSprite GLYPHS = FxSprite.particleSet(new String[]{
            "sga_a", "sga_c", "sga_e", "sga_h", "sga_k", "sga_m", "sga_o", "sga_r", "sga_u", "sga_x"});

    private static final int WHITE = 0xFFFFFF;

    /** Circle segment count. */
    private static final int SIDES = 48;

    /** Seconds the imprint ring takes to expand as the circle opens. */
    private static final float OPENING_SECONDS = 0.8f;


    private HudCircleFx() {}

    // ---- Large circles --------------------------------------------------

    /**
     * Call before drawing the element: the circle's glow, quiet so it never hides what the
     * caller draws on top.
     *
     * @param diameter full size in pixels
     * @param ageSeconds <strong>seconds</strong> since the circle opened, for the opening and the breathing glow
     * @param claimed strengthens the glow when set
     */
    public static void behind(GuiGraphics context, int cx, int cy, int diameter, int colour,
            float alpha, float ageSeconds, boolean claimed) {
        // Full strength comes at 0.55 s, before the 0.8 s imprint ends, so the glow has settled
        // while the imprint is still expanding.
        float open = opening(ageSeconds);
        float breath = 0.5f + 0.5f * Mth.sin(ageSeconds * 2.20f);
        // Breath runs 0 to 1, so the base is 0.16 to 0.26, and claiming adds 0.14, for at most
        // 0.40 before open and alpha scale it.
        float energy = (0.16f + breath * 0.10f + (claimed ? 0.14f : 0.0f)) * open * alpha;

        FxPainter fx = FxPainter.screen(context);
        fx.glow(cx, cy, diameter * 0.58f, colour, energy);
        fx.glow(cx, cy, diameter * 0.14f, FxColor.mix(colour, WHITE, 0.5f), energy * 1.4f);
        fx.finish();
    }

    /**
     * Call after drawing the element: pulsing rings, orbiting motes, sparks and glyphs, paler
     * than their source colour.
     *
     * <p>{@code seed} offsets the glyphs' choice and flicker.
     */
    public static void over(GuiGraphics context, int cx, int cy, int diameter, int colour,
            float alpha, float ageSeconds, boolean claimed, long seed) {
        float open = opening(ageSeconds);
        float a = open * alpha;
        // At age 0 the opening is 0, so the first frame paints nothing, not even the imprint; no
        // painter is created on this path.
        if (a <= 0.005f) {
            return;
        }
        float t = ageSeconds;
        int pale = FxColor.mix(colour, WHITE, 0.35f);

        FxPainter fx = FxPainter.screen(context);

        // Three rings; the inner one breathes against the outer pair.
        float pulse = 0.70f + 0.30f * Mth.sin(t * 3.00f);
        // This is the pulse shifted half a cycle: the inner ring is dimmest when the outer pair is
        // brightest. Both run 0.4 to 1.0.
        float counter = 0.70f + 0.30f * Mth.sin(t * 3.00f + Mth.PI);
        // The minimum widths keep small circles readable: at diameter 64, 0.016 gives 1.02, so 1.5
        // px is used.
        fx.ring(cx, cy, diameter * 0.47f, Math.max(1.5f, diameter * 0.016f), colour, 0.55f * pulse * a);
        fx.ring(cx, cy, diameter * 0.47f, Math.max(0.8f, diameter * 0.005f), pale, 0.60f * pulse * a);
        fx.ring(cx, cy, diameter * 0.3f, Math.max(1.2f, diameter * 0.011f),
                colour, 0.45f * counter * a);

        // The imprint: a bright ring expands outward as the circle opens.
        if (ageSeconds < OPENING_SECONDS) {
            // Run goes 0 to 1 over 0.8 s. At 0.4 s, run is 0.5, so the radius is 0.35 × diameter
            // and the alpha is 0.4 × alpha. Alpha is not scaled by open here.
            float run = ageSeconds / OPENING_SECONDS;
            fx.ring(cx, cy, diameter * (0.1f + 0.5f * run),
                    Math.max(2.0f, diameter * 0.04f * (1.0f - run)),
                    pale, 0.80f * (1.0f - run) * alpha);
        }

        // Motes spiralling in from the rim; denser and faster when claimed.
        int motes = claimed ? 22 : 12;
        float period = claimed ? 1.2f : 2.4f;
        for (int i = 0; i < motes; i++) {
            // Golden-ratio steps spread the start phases: i = 1, 2, 3 give 0.618, 0.236, 0.854.
            float phase = (i * 0.618f) % 1.0f;
            // Each mote runs from the rim (f = 0) to the centre (f = 1), then jumps back. The
            // sin(f·π) alpha is 0 at both ends, which hides the jump.
            float f = ((t / period) + phase) % 1.0f;
            float radius = diameter * 0.50f * (float) Math.pow(1.0f - f, 0.8);
            float angle = i * 2.4f + f * 2.6f + t * 0.30f;
            float x = cx + Mth.cos(angle) * radius;
            float y = cy + Mth.sin(angle) * radius;
            // The mote shrinks to half its size as it reaches the centre.
            fx.sprite(GLITTER, f, i, true, x, y, Math.max(3.0f, diameter * 0.035f) * (1.0f - 0.5f * f),
                    angle, pale, Mth.sin(f * Mth.PI) * 0.9f * a);
        }

        // A small constellation of sparks following the ring itself.
        int sparks = 6;
        float turn = t * (claimed ? 1.60f : 0.90f);
        for (int i = 0; i < sparks; i++) {
            // Sparks sit 60° apart. Each has three tail copies trailing 0.08 rad apart, at alphas
            // 0.75, 0.5 and 0.25.
            float base = turn + i * Mth.TWO_PI / sparks;
            for (int tail = 0; tail < 4; tail++) {
                float angle = base - tail * 0.08f;
                float fade = 1.0f - tail * 0.25f;
                // This is the same 0.47 radius as the outer rings, so the sparks ride on them.
                float x = cx + Mth.cos(angle) * diameter * 0.47f;
                float y = cy + Mth.sin(angle) * diameter * 0.47f;
                fx.sprite(SPARK, ((t * 0.5f) + i * 0.17f) % 1.0f, i, true, x, y,
                        Math.max(3.0f, diameter * 0.05f) * fade, angle, pale, 0.85f * fade * a);
            }
        }

        // Glyphs flicker around the ring, desynchronised so they never blink in unison.
        int glyphs = 8;
        for (int i = 0; i < glyphs; i++) {
            float angle = (i * Mth.TWO_PI / glyphs) - t * 0.25f;
            // Negative sine is clamped, so each glyph is dark for half of its cycle.
            float flicker = Math.max(0.0f, Mth.sin(t * 2.6f + i * 1.7f + seed));
            // 0.385 places the glyphs between the inner (0.3) and outer (0.47) rings.
            float x = cx + Mth.cos(angle) * diameter * 0.385f;
            float y = cy + Mth.sin(angle) * diameter * 0.385f;
            fx.sprite(GLYPHS, 0.0f, (int) seed + i, false, x, y, Math.max(4.0f, diameter * 0.045f),
                    0.0f, pale, 0.80f * flicker * a);
        }

        fx.finish();
    }

    // ---- Loadout badges -------------------------------------------------

    /**
     * Call before drawing a badge: a gentle glow, with more of it and a faster breath as
     * {@code energy} climbs.
     *
     * @param energy 0 to 1, clamped
     */
    public static void badgeBehind(GuiGraphics context, int cx, int cy, int diameter, int colour,
            float alpha, float energy) {
        // The hourly wrap keeps the value small enough for a float to hold fractions of a second.
        float t = seconds();
        float e = Mth.clamp(energy, 0.0f, 1.0f);
        // Breath spans 0.5 to 1.0 at 1.6 rad/s when empty and 5.6 rad/s when full.
        float breath = 0.75f + 0.25f * Mth.sin(t * (1.6f + e * 4.0f));
        FxPainter fx = FxPainter.screen(context);
        fx.glow(cx, cy, diameter * 0.78f, colour, (0.22f + 0.30f * e) * breath * alpha);
        fx.finish();
    }

    /**
     * Call after drawing a badge: the circle's rim in the rune's colour, brighter and with more,
     * faster sparks as {@code energy} climbs, and an occasional glint.
     */
    public static void badgeOver(GuiGraphics context, int cx, int cy, int diameter, int colour,
            float alpha, float energy, long seed) {
        // The seed shifts the clock by up to about ±13 s (999 × 0.013), so badges don't pulse in
        // step. A negative seed gives a negative shift.
        float t = seconds() + (seed % 1000) * 0.013f;
        float e = Mth.clamp(energy, 0.0f, 1.0f);
        int pale = FxColor.mix(colour, WHITE, 0.40f);

        // A soft breath on the rim, faster the more charged the rune is.
        float pulse = 0.65f + 0.35f * Mth.sin(t * (2.0f + e * 6.0f));
        float radius = diameter * 0.47f;

        FxPainter fx = FxPainter.screen(context);
        fx.ring(cx, cy, radius, Math.max(1.0f, diameter * 0.07f), colour,
                (0.30f + 0.45f * e) * pulse * alpha);

        // A handful of sparks on the rim itself: present even at zero energy, just sparse and slow.
        int sparks = 2 + Math.round(e * 3.0f);
        float turn = t * (0.8f + e * 2.6f);
        float spark = Math.max(3.0f, diameter * 0.24f);
        for (int i = 0; i < sparks; i++) {
            float base = turn + i * Mth.TWO_PI / sparks;
            for (int tail = 0; tail < 3; tail++) {
                float angle = base - tail * 0.16f;
                float fade = 1.0f - tail * 0.32f;
                fx.sprite(SPARK, ((t * 0.6f) + i * 0.21f) % 1.0f, i, true,
                        cx + Mth.cos(angle) * radius, cy + Mth.sin(angle) * radius, spark * fade,
                        angle, pale, 0.85f * fade * alpha);
            }
        }

        // Now and then the chamber glints.
        float glint = (float) Math.pow(Math.max(0.0f, Mth.sin(t * 0.9f)), 24.0);
        if (glint > 0.01f) {
            // The glint sits toward the upper right of the rim and stays white, whatever the
            // rune's colour.
            fx.sprite(GLITTER, (t * 0.4f) % 1.0f, 0, true,
                    cx + radius * 0.45f, cy - radius * 0.45f, diameter * 0.5f, 0.0f, WHITE, glint * alpha);
        }
        fx.finish();
    }

    /**
     * The moment a cast resolves: a flare at the badge in the rune's colour, with the rune's own
     * debris bursting outward.
     *
     * @param progress 0 when the moment begins, 1 when it fades
     */
    public static void flash(GuiGraphics context, int cx, int cy, int diameter, int colour,
            float alpha, float progress, @Nullable ResourceLocation rune, long seed) {
        // Progress past 1 clamps to 1, which zeroes fade and returns.
        float p = Mth.clamp(progress, 0.0f, 1.0f);
        float fade = alpha * (1.0f - p);
        if (fade <= 0.005f) {
            return;
        }
        int pale = FxColor.mix(colour, WHITE, 0.45f);
        FxPainter fx = FxPainter.screen(context);

        // The flare itself.
        fx.glow(cx, cy, diameter * 0.45f * (0.6f + 0.6f * p), colour, 0.22f * fade);
        fx.glow(cx, cy, diameter * 0.08f, WHITE, 0.18f * fade);
        fx.ring(cx, cy, diameter * (0.15f + 0.40f * p),
                Math.max(2.0f, diameter * 0.03f * (1.0f - p)), pale, 0.55f * fade);

        // The rune's own debris.
        CastFxStyle style = styleOf(rune);
        MoteRecipe debris = style.debris();
        // Debris without its own sprite falls back to glitter.
        FxSprite sprite = debris.sprite() != null ? debris.sprite() : GLITTER;
        // Quadratic ease-out: at p = 0.5 the debris is 0.75 of the way out.
        float out = 1.0f - (1.0f - p) * (1.0f - p);
        int count = 16;
        for (int i = 0; i < count; i++) {
            // The seed rotates the burst by up to about ±3 rad, so repeated flashes don't line up.
            float angle = i * Mth.TWO_PI / count + (seed % 100) * 0.03f;
            // (i × 7) % 5 cycles 0, 2, 4, 1, 3, which gives radius scales of 0.8, 0.9, 1.0, 0.85
            // and 0.95.
            float radius = diameter * (0.08f + 0.42f * out) * (0.8f + 0.2f * ((i * 7) % 5) / 4.0f);
            float x = cx + Mth.cos(angle) * radius;
            float y = cy + Mth.sin(angle) * radius;
            // Plain white debris takes the pale rune colour; tinted debris is blended toward it.
            int tint = debris.tint() == WHITE ? pale : FxColor.mix(debris.tint(), pale, 0.4f);
            fx.sprite(sprite, p, i, debris.flips(), x, y,
                    Math.max(4.0f, diameter * 0.05f), angle, tint, 0.65f * fade);
        }
        fx.finish();
    }

    // ---- Internals ------------------------------------------------------

    /** Seconds on a clock that wraps every hour, for the continuous animations. */
    private static float seconds() {
        // The modulo is taken on the long millisecond count before dividing.
        return Util.getMillis() % (60 * 60 * 1000L) / 1000.0f;
    }

    /** Cubic ease-out of the opening, 0 to 1. */
    private static float opening(float ageSeconds) {
        float t = Mth.clamp(ageSeconds / 0.55f, 0.0f, 1.0f);
        // At 0.275 s, t is 0.5 and the result is 1 − 0.125 = 0.875. Negative ages clamp to 0.
        return 1.0f - (1.0f - t) * (1.0f - t) * (1.0f - t);
    }

    /** Resolves a rune's family styling, falling back to the default when it is unknown. */
    private static CastFxStyle styleOf(@Nullable ResourceLocation rune) {
        // A null rune and an unregistered id both pass null here and take the default styling.
        RuneDefinition def = rune == null ? null : RuneDefinitionRegistry.get(rune);
        return CastFxStyles.of(def == null ? null : def.manipulation());
    }
}
