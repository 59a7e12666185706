package dev.solbevan.atlasvfx;

/** The look of world shapes: a glow colour, a hot core colour and the motes they throw. */
public record FxStyle(int glow, int hot, MoteRecipe debris, MoteRecipe accent, MoteRecipe wisp) {
}
