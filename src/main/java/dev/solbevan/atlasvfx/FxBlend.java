package dev.solbevan.atlasvfx;

/** How a piece meets the world: lit like a block, added as light, or an untextured glow. */
public enum FxBlend {
    LIT, EMISSIVE, GLOW
}
