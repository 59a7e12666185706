package dev.solbevan.atlasvfx.telegraph;

import dev.solbevan.atlasvfx.FxColor;

/** Stock telegraph looks. */
public final class TelegraphStyles {
    private TelegraphStyles() {
    }

    /** A rim in the colour, a dimmer fill and a near-white count-down front. */
    public static Telegraph.Style of(int rgb) {
        return new Telegraph.Style(rgb, FxColor.mix(rgb, 0x000000, 0.35F), FxColor.mix(rgb, 0xFFFFFF, 0.6F));
    }
}
