package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.UvWindow;

import java.util.List;

/** Stock trail looks. */
public final class TrailStyles {
    private TrailStyles() {
    }

    private static final FxSprite SWEEP = FxSprite.particleRun("sweep", 8);

    /** A blade's slash: a glowing sweep whose edge ramps from the colour to white. */
    public static TrailStyle slash(int rampColour) {
        return new TrailStyle(List.of(rampColour, FxColor.mix(rampColour, 0xFFFFFF, 0.5F), 0xFFFFFF), SWEEP,
                UvWindow.FULL, FxBlend.EMISSIVE, 0, 0.12F, 0.55F, 0.2F, 12, FxColor.mix(rampColour, 0xFFFFFF, 0.75F),
                6, 0.6F);
    }
}
