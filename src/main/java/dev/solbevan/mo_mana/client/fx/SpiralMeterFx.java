package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxPainter;

import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/** The mana spiral's meter, as a coil of light: the charge is drawn along whatever spiral the
 *  caller's mapping describes, a crossed gate flashes, the cap glows as charge nears full, and the
 *  borrowed stretch runs red, with arcs under overdraw. */
public final class SpiralMeterFx {
    private static final int WHITE = 0xFFFFFF;
    private static final int BORROWED = 0xFF3B30;
    private static final long GATE_FLARE_MS = 450;
    private static final int GLOW_SAMPLES_PER_TURN = 48;

    /** Any 0-to-1 mapping onto a coil: position along the charge in, screen-space points out. */
    public interface Coil {
        float x(double position);

        float y(double position);

        /** 0 to 1: the coil's visual presence at the position; light there is scaled by it. */
        float fade(double position);
    }

    /**
     * These flare fields are static, so every meter drawn shares them. A lastGate of -1 means no
     * gate was seen crossed on the previous frame, and UNSEEN means there was no previous frame.
     */
    private static final int UNSEEN = Integer.MIN_VALUE;
    private static int lastGate = UNSEEN;
    private static int flaringGate = -1;
    private static long flaredAtMs;

    private SpiralMeterFx() {}

    /** Forget the gate-crossing bookkeeping. */
    public static void reset() {
        lastGate = UNSEEN;
        flaringGate = -1;
    }

    /** The coil under everything: the charge stretch in the wash colour, the borrowed tail (past the
     *  bank) mixed toward red, strobing with the credit's pressure. */
    public static void under(GuiGraphics context, Coil coil, int turns, double charge, double bank,
            int wash, boolean overdrawn, double creditPressure) {
        float time = seconds();
        FxPainter painter = FxPainter.screen(context);
        int samples = Math.max(8, GLOW_SAMPLES_PER_TURN * turns);
        // This counts the samples the charge reaches. Charge 0.5 over 3 turns (144 samples) gives
        // 72. The last one is clipped to the charge below, and i <= samples stops a charge above
        // 1.
        int charging = (int) Math.ceil(charge * samples);
        // the borrowed stretch strobes faster as the credit's pressure rises
        float breathe = (float) (0.6 + 0.4 * Math.sin(time * (6.0 + 14.0 * creditPressure)));
        for (int i = 1; i <= charging && i <= samples; i++) {
            double from = (i - 1) / (double) samples;
            double to = Math.min(charge, i / (double) samples);
            float visible = Math.min(coil.fade(from), coil.fade(to));
            if (visible <= 0.02F) {
                continue;
            }
            // A segment counts as borrowed only when its start lies past the bank.
            boolean borrowed = from > bank;
            int rgb = borrowed ? FxColor.mix(wash, BORROWED, 0.6F) : wash;
            float alpha = borrowed ? 0.30F + 0.35F * (float) creditPressure * breathe : 0.22F;
            painter.beam(coil.x(from), coil.y(from), coil.x(to), coil.y(to),
                    borrowed ? 9.0F : 7.0F, rgb, alpha * visible);
        }
        painter.finish();
    }

    /** The coil over everything: the marching glows, the tip's tail, the gate-crossing flare, the
     *  embers at the bank's line, the overdraw arcs and the cap glow. */
    public static void over(GuiGraphics context, Coil coil, double charge, double bank,
            double[] gates, int[] gateColours, int wash, boolean overdrawn, double creditPressure) {
        long now = Util.getMillis();
        float time = seconds();
        noticeGate(charge, gates, now);
        FxPainter painter = FxPainter.screen(context);
        int pale = FxColor.mix(wash, WHITE, 0.55F);
        // glows march along the charged stretch, a slow procession of light up the coil
        if (charge > 0.02) {
            for (int k = 0; k < 3; k++) {
                // Three glows a third apart sweep the charged stretch once every 1 / 0.35, about
                // 2.9 s.
                double p = (time * 0.35 + k / 3.0) % 1.0 * charge;
                float visible = coil.fade(p);
                if (visible > 0.05F) {
                    painter.glow(coil.x(p), coil.y(p), 6.0F, pale, 0.8F * visible);
                }
            }
        }
        // the molten tail at the tip, fading back along the last beats of the charge
        double tail = 0.05;
        int tailSegments = 8;
        for (int i = 0; i < tailSegments; i++) {
            // The tail covers the last 0.05 of the coil in 8 steps, brightest at the tip. Near
            // zero charge the clamp squeezes segments to zero length.
            double to = Math.max(0.0, charge - tail * i / tailSegments);
            double from = Math.max(0.0, charge - tail * (i + 1) / tailSegments);
            float visible = Math.min(coil.fade(from), coil.fade(to));
            float strength = 1.0F - (float) i / tailSegments;
            painter.beam(coil.x(from), coil.y(from), coil.x(to), coil.y(to),
                    1.0F + 5.0F * strength, pale, 0.9F * strength * visible);
        }
        // a freshly crossed gate flares, then settles
        if (flaringGate >= 0 && flaringGate < gates.length) {
            float flare = (now - flaredAtMs) / (float) GATE_FLARE_MS;
            if (flare < 1.0F) {
                double position = gates[flaringGate];
                // With fewer colours than gates, later gates reuse the last colour.
                int rgb = gateColours[Math.min(flaringGate, gateColours.length - 1)];
                // The 0.3 floor keeps a flare visible where the coil has faded.
                float visible = Math.max(0.3F, coil.fade(position));
                painter.glow(coil.x(position), coil.y(position),
                        14.0F * (1.0F - 0.3F * flare), rgb, 0.8F * (1.0F - flare) * visible);
                painter.ring(coil.x(position), coil.y(position),
                        4.0F + 16.0F * flare, 2.5F * (1.0F - flare) + 0.5F,
                        FxColor.mix(rgb, WHITE, 0.4F), 0.9F * (1.0F - flare) * visible);
            } else {
                flaringGate = -1;
            }
        }
        // the embers at the bank's line, where borrowing begins
        if (bank > 0.0 && bank < 1.0) {
            float visible = coil.fade(bank);
            float pulse = 0.6F + 0.4F * Mth.sin(time * (overdrawn ? 9.0F : 3.0F));
            painter.glow(coil.x(bank), coil.y(bank), overdrawn ? 9.0F : 6.0F,
                    BORROWED, (overdrawn ? 0.75F : 0.35F) * pulse * visible);
        }
        // overdraw: arcs leap the borrowed stretch, more of them as the pressure rises
        if (overdrawn && charge > bank) {
            // Seeding from now / 60 holds each arc's shape for 60 ms, then reshapes it.
            Random arc = new Random(now / 60);
            // One bolt at pressure 0, up to four at pressure 1.
            int bolts = 1 + (int) Math.round(creditPressure * 3.0);
            for (int b = 0; b < bolts; b++) {
                double t0 = bank + (charge - bank) * arc.nextDouble();
                float visible = coil.fade(t0);
                if (visible <= 0.05F) {
                    continue;
                }
                float x = coil.x(t0);
                float y = coil.y(t0);
                for (int segment = 0; segment < 3; segment++) {
                    // Each step of a bolt jumps up to 6 px in x and y.
                    float nx = x + (arc.nextFloat() - 0.5F) * 12.0F;
                    float ny = y + (arc.nextFloat() - 0.5F) * 12.0F;
                    painter.beam(x, y, nx, ny, 2.0F, BORROWED, 0.85F * visible);
                    painter.beam(x, y, nx, ny, 0.8F, 0xFFE0D0, 0.9F * visible);
                    x = nx;
                    y = ny;
                }
            }
        }
        // the cap: the coil at the very end gathers a glow when charge nears full
        if (charge > 0.85) {
            // shimmer runs from 0 at charge 0.85 to 1 at full. A charge above 1 pushes it past 1.
            float shimmer = (float) ((charge - 0.85) / 0.15);
            float visible = coil.fade(1.0);
            painter.glow(coil.x(1.0), coil.y(1.0), 10.0F, 0x8C1020, 0.7F * shimmer * visible);
        }
        painter.finish();
    }

    /** Flares the crossed gate when the charge steps past a new one. */
    private static void noticeGate(double charge, double[] gates, long now) {
        int crossed = -1;
        for (int g = 0; g < gates.length; g++) {
            // crossed ends as the highest index whose gate the charge has reached.
            if (charge >= gates[g]) {
                crossed = g;
            }
        }
        // A flare needs a previous frame to compare against, so the first frame after
        // reset never flares. Falling back past a gate only lowers lastGate. Skipping several
        // gates in one frame flares just the last one.
        if (lastGate != UNSEEN && crossed > lastGate) {
            flaringGate = crossed;
            flaredAtMs = now;
        }
        lastGate = crossed;
    }

    private static float seconds() {
        return Util.getMillis() % 3_600_000L / 1000.0F;
    }
}
