// Stand-in for Minecraft 1.21.1 net.minecraft.util.Mth (host program, not its code): only the members mo_mana calls.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    /** Sine table of 65536 steps, as the host keeps it. */
    private static final float[] SIN = new float[65536];
    static {
        for (int i = 0; i < SIN.length; i++) SIN[i] = (float) Math.sin(i * Math.PI * 2.0 / 65536.0);
    }

    private Mth() {}

    public static float sin(float value) { return SIN[(int) (value * 10430.378F) & 0xFFFF]; }
    public static float cos(float value) { return SIN[(int) (value * 10430.378F + 16384.0F) & 0xFFFF]; }

    public static int floor(float value) { int i = (int) value; return value < i ? i - 1 : i; }
    public static int floor(double value) { int i = (int) value; return value < i ? i - 1 : i; }
    public static int ceil(double value) { int i = (int) value; return value > i ? i + 1 : i; }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }
    public static int lerpInt(float delta, int start, int end) { return start + floor(delta * (float) (end - start)); }

    public static float wrapDegrees(float value) {
        float f = value % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static float rotLerp(float delta, float start, float end) { return start + delta * wrapDegrees(end - start); }
}
