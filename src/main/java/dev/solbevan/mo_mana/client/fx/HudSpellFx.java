package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * The spell being readied: an emblem in the rune's own colour beside its name, and a release
 * effect that plays when the shown spell changes or goes away.
 *
 * <p>The emblem is styled through {@link CastFxStyles}, by the rune's manipulation family.
 */
public final class HudSpellFx {
    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);

    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);

    private static final int WHITE = 0xFFFFFF;

    private static final int GOLD = 0xFFC94A;

    private static final int WARNING = 0xFF4040;

    /** Milliseconds the emblem takes to appear after the shown spell changes. */
    private static final long APPEAR_MS = 550L;

    /** Milliseconds the release effect plays. */
    private static final long RELEASE_MS = 500L;

    /** Emblem diameter in pixels. */
    private static final float EMBLEM = 14f;

    // State machine. `shownRune == null` means no spell is being shown.
    @Nullable
    private static RuneDefinition shownRune;

    private static long shownIdentity;

    private static int shownQueued;

    private static long shownSinceMs;

    // Where the emblem was last drawn, so the release can play there.
    private static float lastX;

    private static float lastY;

    private static int lastRgb;

    @Nullable
    private static CastFxStyle lastStyle;

    /** When the last release started, or -1 when none is playing. */
    private static long releasedAtMs = -1L;

    private HudSpellFx() {}

    /**
     * Folds the rune, form, committed amount and chain into one value, so a change of any of
     * them restarts the reveal.
     */
    public static long identity(RuneDefinition rune, Object form, double committed, int chain) {
        // Equal values are treated as no change, so only a differing fold restarts the reveal.
        long hash = rune.id().hashCode();
        hash = hash * 31L + form.hashCode();
        hash = hash * 31L + Double.hashCode(committed);
        return hash * 31L + chain;
    }

    /**
     * Call before drawing the readout: tracks the shown spell, lays a faint beam behind the name
     * and draws any release in progress.
     */
    public static void behind(GuiGraphics context, int x, int y, int nameWidth, RuneDefinition rune,
            int rgb, long identity, int queued) {
        long now = Util.getMillis();
        // This is the first frame after nothing was shown: the reveal starts, but no release
        // plays.
        if (shownRune == null) {
            shownSinceMs = now;
        } else if (identity != shownIdentity || queued < shownQueued) {
            // The spell changed or a queued shot resolved: play the release and restart the reveal.
            releasedAtMs = now;
            shownSinceMs = now;
        }
        // Stored after the comparison, so the next frame compares against this frame's values.
        // Only a drop in queued counts as a resolved shot; a rise does not.
        shownRune = rune;
        shownIdentity = identity;
        shownQueued = queued;

        float t = seconds(now);
        float breath = 0.75f + 0.25f * Mth.sin(t * 2.00f);

        FxPainter fx = FxPainter.screen(context);
        // A faint beam laid behind the name.
        fx.beam(x - 3, y + 4, x + nameWidth + 3, y + 4, 13f, rgb, 0.20f * breath);
        fx.finish();

        // Any release in progress is drawn here, beneath the readout.
        release(context, now);
    }

    /**
     * Call after drawing the readout: the emblem, with the rune's own core layers and its tier
     * rings on a halo in its colour.
     *
     * @param x left edge of the name text, where the reveal starts
     * @param overdraw whether the cast overdraws, flashing the emblem toward red
     * @param chain chain depth, shown as up to five sparks orbiting the emblem
     * @param queued queued shots, shown as pips circling the emblem
     */
    public static void over(GuiGraphics context, int x, int y, int nameWidth, RuneDefinition rune,
            ManipulationTier tier, int rgb, boolean overdraw, int chain, int queued) {
        long now = Util.getMillis();
        float t = seconds(now);
        // Goes 0 to 1 over 550 ms from the time set in behind, so behind must run first in each
        // frame.
        float appear = Mth.clamp((now - shownSinceMs) / (float) APPEAR_MS, 0f, 1f);
        CastFxStyle style = CastFxStyles.of(rune.manipulation());

        // The emblem sits just past the end of the name.
        float ex = x + nameWidth + 12f;
        float ey = y + 4f;
        // The sine drives the blend across 0 to 1, swinging fully to red about every 0.7 s.
        int colour = overdraw ? lerpColour(rgb, WARNING, 0.5f + 0.5f * Mth.sin(t * 9f)) : rgb;

        // Remembered for the release, unless one is already playing.
        if (releasedAtMs < 0L) {
            lastX = ex;
            lastY = ey;
            lastRgb = colour;
            lastStyle = style;
        }

        FxPainter fx = FxPainter.screen(context);

        // The reveal: a streak of light sweeping across the name.
        if (appear < 1f) {
            // The streak sweeps from 4 px left of the name to 4 px past its end.
            float sx = (x - 4) + (nameWidth + 8) * appear;
            fx.beam(sx - 3f, y - 1, sx + 3f, y + 9, 5f, WHITE, 0.80f * Mth.sin(appear * Mth.PI));
        }

        // Quadratic ease-out: at half of the appear time the emblem is at 0.75 size.
        float grow = 1f - (1f - appear) * (1f - appear);
        float pulse = 1f + 0.08f * Mth.sin(t * (overdraw ? 8f : 2.5f));
        float size = EMBLEM * grow * pulse;

        // The arrival flare: a glow that shrinks and dims as the emblem settles.
        float flare = 1f - appear;
        // On arrival the glow is 2.1 × size at 0.95. Once settled it is 0.9 × size at 0.45.
        fx.glow(ex, ey, size * (0.9f + flare * 1.2f), colour, 0.45f + 0.50f * flare);

        // The rune's own core layers.
        for (var layer : style.core()) {
            // t × 20 turns seconds into 20-per-second ticks. Layers with no cycle hold frame 0 and
            // don't loop.
            float life = layer.cycleTicks() > 0f
                    ? ((t * 20f) / layer.cycleTicks()) % 1f : 0f;
            // LIT layers keep their own tint; the rest draw emissive and take the overdraw colour.
            FxBlend blend = layer.blend() == FxBlend.LIT
                    ? FxBlend.LIT : FxBlend.EMISSIVE;
            fx.sprite(blend, layer.sprite(), life, 0, layer.cycleTicks() > 0f,
                    ex, ey, size * layer.size() * 3f, (t * 20f) * layer.spinPerTick(),
                    layer.blend() == FxBlend.LIT ? layer.tint() : (overdraw ? colour : layer.tint()),
                    layer.alpha());
        }
        fx.glow(ex, ey, size * 0.30f, style.hot(), 0.90f);

        // Tier rings: one more ring per manipulation tier, each fainter than the last.
        for (int i = 0; i <= tier.ordinal(); i++) {
            float ring = size * (0.62f + i * 0.20f);
            fx.ring(ex, ey, ring, 1.4f, colour, (0.65f - i * 0.12f) * grow);
        }

        // Chain depth: up to five gold sparks orbiting the emblem.
        if (chain > 0) {
            int stars = Math.min(5, chain);
            for (int i = 0; i < stars; i++) {
                float angle = t * 2.2f + i * Mth.TWO_PI / stars;
                float r = size * 0.95f;
                fx.sprite(SPARK, (t + i * 0.2f) % 1f, i, true,
                        ex + Mth.cos(angle) * r, ey + Mth.sin(angle) * r,
                        5f, angle, GOLD, 0.90f * grow);
            }
        }

        // Queued shots: pips circling the emblem the other way.
        for (int i = 0; i < queued; i++) {
            float angle = (-t * 0.9f) + i * Mth.TWO_PI / Math.max(1, queued);
            float r = size * 1.25f;
            fx.glow(ex + Mth.cos(angle) * r, ey + Mth.sin(angle) * r,
                    3f, colour, 0.9f);
        }

        // Overdraw: red glitter flickering at the emblem.
        if (overdraw) {
            // The fourth power sharpens the sine into brief flashes.
            float flick = (float) Math.pow(Math.max(0f, Mth.sin(t * 13f)), 4.0);
            fx.sprite(GLITTER, (t * 2f) % 1f, 0, true,
                    ex + size * 0.5f, ey - size * 0.5f, 6f, 0f, WARNING, flick);
        }

        fx.finish();
    }

    /**
     * Call when no spell is shown: starts the release if one was shown, and keeps drawing any
     * release in progress.
     */
    public static void absent(GuiGraphics context) {
        long now = Util.getMillis();
        // Only the shown-to-absent change starts a release; later calls just keep drawing it.
        if (shownRune != null) {
            shownRune = null;
            releasedAtMs = now;
        }
        release(context, now);
    }

    /** The release: a fading glow, an expanding ring and debris bursting from the last emblem position. */
    private static void release(GuiGraphics context, long now) {
        // lastStyle stays null until over has run once, so no release can play before an emblem
        // was drawn.
        if (releasedAtMs < 0L || lastStyle == null) {
            return;
        }
        float p = (now - releasedAtMs) / (float) RELEASE_MS;
        if (p >= 1f) {
            // The reset lets over resume tracking the emblem's position.
            releasedAtMs = -1L;
            return;
        }
        float fade = 1f - p;
        FxPainter fx = FxPainter.screen(context);
        fx.glow(lastX, lastY, EMBLEM * (1f + p), lastRgb, 0.60f * fade);
        fx.ring(lastX, lastY, EMBLEM * (0.5f + 1.8f * p), 2f * fade + 0.5f, lastStyle.hot(), 0.90f * fade);
        MoteRecipe debris = lastStyle.debris();
        // Debris without its own sprite falls back to sparks here, not glitter.
        FxSprite sprite = debris.sprite() != null ? debris.sprite() : SPARK;
        for (int i = 0; i < 10; i++) {
            // Ten pieces spaced 36° apart, offset 0.3 rad.
            float angle = i * Mth.TWO_PI / 10f + 0.3f;
            float r = EMBLEM * (0.4f + 2.2f * p);
            fx.sprite(sprite, p, i, debris.flips(), lastX + Mth.cos(angle) * r,
                    lastY + Mth.sin(angle) * r, 6f * (1f - p * 0.4f), angle, lastRgb, fade);
        }
        fx.finish();
    }

    private static float seconds(long now) {
        return (now % (60 * 60 * 1000L)) / 1000f;
    }

    private static int lerpColour(int from, int to, float t) {
        // t is clamped so the mix always gets a fraction from 0 to 1.
        return FxColor.mix(from, to, Mth.clamp(t, 0f, 1f));
    }
}
