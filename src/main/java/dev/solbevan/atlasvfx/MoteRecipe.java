package dev.solbevan.atlasvfx;

import org.jetbrains.annotations.Nullable;

/**
 * How to make a mote. {@code rate} is motes per tick (or per burst), {@code speed} blocks per tick, {@code spin}
 * radians per tick, {@code gravity} the fall per tick (negative rises), {@code radius} the spawn spread or orbit.
 * {@code flips} plays the sprite's frames over the life; {@code crumb} draws a small piece of it.
 * A null sprite only suits {@link FxBlend#GLOW}.
 */
public record MoteRecipe(@Nullable FxSprite sprite, FxBlend blend, Motion motion, int tint, float size, int life,
                         float rate, float speed, float spin, float gravity, float radius, boolean flips, boolean crumb) {

    public MoteRecipe tinted(int rgb) {
        return new MoteRecipe(sprite, blend, motion, rgb, size, life, rate, speed, spin, gravity, radius, flips, crumb);
    }

    /** The same mote with another gravity; 0 floats. */
    public MoteRecipe drifting(float gravity) {
        return new MoteRecipe(sprite, blend, motion, tint, size, life, rate, speed, spin, gravity, radius, flips, crumb);
    }

    /** The same mote living {@code factor} times as long. */
    public MoteRecipe lasting(float factor) {
        return new MoteRecipe(sprite, blend, motion, tint, size, Math.round(life * factor), rate, speed, spin, gravity, radius, flips, crumb);
    }
}
