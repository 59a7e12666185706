package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.UvWindow;

import java.util.List;

/**
 * The look of a trail. {@code layers} is the colour ramp of the edge, outermost first: each layer a thinner glowing
 * band of {@code thickness}. The {@code surface} fills the band from {@code inner} (a share of the reach) to the
 * edge, through the {@code window} of its frame, kept {@code clearance} blocks off the origin, lit at least
 * {@code minBlockLight} (0..15) when lit. The tail narrows to {@code tailWidth}; {@code alongSegments} pieces make
 * the curve; a flash lasts {@code flashTicks}; foam rides the head.
 */
public record TrailStyle(List<Integer> layers, FxSprite surface, UvWindow window, FxBlend blend, int minBlockLight,
                         float thickness, float inner, float tailWidth, int alongSegments, int foamColour,
                         int flashTicks, float clearance) {
}
