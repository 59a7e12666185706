package dev.solbevan.mo_mana.rune;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each family's whole glyph. Its strokes are prefixes of it: A draws the first third, B the first
 * two thirds and C all of it, so a rune always contains the strokes that lead to it.
 */
public final class RuneLineages {

    /** One family's glyph. */
    public record Lineage(List<RunePoint> points) {

        /** The part of the glyph a stroke draws. */
        public List<RunePoint> prefix(Stroke stroke) {
            int count = points.size() * (stroke.ordinal() + 1) / Stroke.values().length;
            return points.subList(0, Math.max(2, count));
        }
    }

    private static final Map<String, Lineage> LINEAGES = Map.of(
            // A flame licking upward.
            "ignite", lineage(-0.35, 0.45, -0.15, 0.05, 0.0, 0.3, 0.1, -0.1, 0.3, 0.15, 0.25, -0.25,
                    0.0, -0.45, -0.2, -0.2, -0.05, 0.0),
            // A spiral drawn inward, heat pulled out.
            "extract", lineage(0.45, 0.0, 0.0, 0.45, -0.45, 0.0, 0.0, -0.45, 0.3, 0.0, 0.0, 0.3,
                    -0.3, 0.0, 0.0, -0.15, 0.0, 0.0),
            // A forked bolt.
            "destabilize", lineage(0.3, -0.45, -0.1, -0.05, 0.15, -0.05, -0.25, 0.45, -0.25, 0.1,
                    0.05, 0.1, -0.05, -0.25, 0.35, -0.25, 0.1, 0.3),
            // A wave, then the basin under it.
            "liquefy", lineage(-0.45, -0.2, -0.3, -0.35, -0.15, -0.2, 0.0, -0.35, 0.15, -0.2, 0.3, -0.35,
                    0.45, -0.2, 0.0, 0.3, -0.45, 0.3),
            // A square closing on its centre.
            "condense", lineage(-0.4, -0.4, 0.4, -0.4, 0.4, 0.4, -0.4, 0.4, -0.4, -0.1, 0.1, -0.1,
                    0.1, 0.1, -0.1, 0.1, -0.1, -0.1),
            // A gust spiralling outward.
            "mobilize", lineage(0.0, 0.0, 0.15, -0.1, 0.15, 0.15, -0.2, 0.2, -0.25, -0.25, 0.3, -0.3,
                    0.4, 0.35, -0.45, 0.4, -0.45, -0.45),
            // A spear with a crossed head.
            "project", lineage(0.0, 0.45, 0.0, -0.45, -0.25, -0.2, 0.25, -0.2, -0.4, 0.1, 0.4, 0.1,
                    -0.3, 0.4, 0.3, 0.4, 0.0, 0.15)
    );

    private RuneLineages() {
    }

    public static Lineage of(String family) {
        return LINEAGES.get(family);
    }

    private static Lineage lineage(double... xy) {
        List<RunePoint> points = new ArrayList<>();
        for (int i = 0; i + 1 < xy.length; i += 2) {
            points.add(new RunePoint(xy[i], xy[i + 1]));
        }
        return new Lineage(List.copyOf(points));
    }
}
