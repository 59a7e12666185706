package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.client.hud.CastingOverlay;
import dev.solbevan.mo_mana.rune.RunePoint;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * The pen of a gesture. While one is active the cursor follows the turn of the view, in glyph cell
 * units (the cell spans -0.5 to 0.5, y down), and the use button puts the pen down. Each pen-down
 * stroke is recorded; lifting the pen hands the gesture to {@link CastingOverlay#penLifted()}.
 */
public final class DrawingCursor {
    /** Cell units the cursor moves per degree the view turns: the cell is 40 degrees across. */
    private static final float UNITS_PER_DEGREE = 1.0F / 40.0F;
    private static final float LIMIT = 0.6F;
    /** Points closer than this to the last one are not recorded. */
    private static final float MIN_STEP = 0.01F;

    private static final List<List<RunePoint>> STROKES = new ArrayList<>();
    private static boolean active;
    private static boolean down;
    private static float x;
    private static float y;
    private static float lastYaw;
    private static float lastPitch;

    private DrawingCursor() {
    }

    /** Runs every client tick. */
    public static void update(Minecraft client) {
        LocalPlayer player = client.player;
        if (player == null || !CastingOverlay.hasActiveGesture()) {
            reset();
            return;
        }
        if (!active) {
            // A new gesture starts with the pen up in the middle of the cell.
            active = true;
            lastYaw = player.getYRot();
            lastPitch = player.getXRot();
            return;
        }
        x = Mth.clamp(x + (player.getYRot() - lastYaw) * UNITS_PER_DEGREE, -LIMIT, LIMIT);
        y = Mth.clamp(y + (player.getXRot() - lastPitch) * UNITS_PER_DEGREE, -LIMIT, LIMIT);
        lastYaw = player.getYRot();
        lastPitch = player.getXRot();

        boolean pen = client.options.keyUse.isDown();
        if (pen) {
            if (!down) {
                STROKES.add(new ArrayList<>());
            }
            List<RunePoint> stroke = STROKES.get(STROKES.size() - 1);
            RunePoint last = stroke.isEmpty() ? null : stroke.get(stroke.size() - 1);
            if (last == null || Math.abs(last.x() - x) + Math.abs(last.y() - y) >= MIN_STEP) {
                stroke.add(new RunePoint(x, y));
            }
        }
        boolean lifted = down && !pen;
        down = pen;
        if (lifted) {
            CastingOverlay.penLifted();
        }
    }

    public static float x() {
        return x;
    }

    public static float y() {
        return y;
    }

    public static boolean isDown() {
        return down;
    }

    /** The strokes drawn since the last {@link #clearStrokes()}, in cell units. */
    public static List<List<RunePoint>> strokes() {
        return STROKES;
    }

    public static void clearStrokes() {
        STROKES.clear();
    }

    public static void reset() {
        active = false;
        down = false;
        x = 0.0F;
        y = 0.0F;
        STROKES.clear();
    }
}
