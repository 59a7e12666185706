package dev.solbevan.atlasvfx;

/** A window onto a sprite frame, in fractions (0..1) of its width and height. */
public record UvWindow(float u0, float v0, float u1, float v1) {

    /** The whole frame. */
    public static final UvWindow FULL = new UvWindow(0.0F, 0.0F, 1.0F, 1.0F);

    /** The part of this window from {@code from} to {@code to} of the way across u. */
    public UvWindow along(float from, float to) {
        return new UvWindow(u0 + (u1 - u0) * from, v0, u0 + (u1 - u0) * to, v1);
    }
}
