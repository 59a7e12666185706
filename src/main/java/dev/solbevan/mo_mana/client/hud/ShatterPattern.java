package dev.solbevan.mo_mana.client.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The glass pattern of a screen shatter, in GUI units: rays from an impact point crossed by rings
 * cut the screen into shards, and the edges of those shards are the cracks. A stronger shatter has
 * more rays and rings and cracks reaching further.
 */
public final class ShatterPattern {
    public record Point(float x, float y) {
    }

    /** One crack segment; {@code reach} is how far from the impact its far end lies. */
    public record Crack(Point from, Point to, float reach) {
    }

    /** One shard: its outline, its centre, and how it flies off. */
    public record Shard(List<Point> outline, Point centre, float dirX, float dirY, float speed, float spin) {
    }

    private final Point impact;
    private final float reach;
    private final List<Crack> cracks = new ArrayList<>();
    private final List<Shard> shards = new ArrayList<>();

    private ShatterPattern(Point impact, float reach) {
        this.impact = impact;
        this.reach = reach;
    }

    public static ShatterPattern of(long seed, float intensity, float width, float height) {
        Random random = new Random(seed);
        float diagonal = (float) Math.hypot(width, height);
        Point impact = new Point(width * (0.3F + 0.4F * random.nextFloat()), height * (0.3F + 0.4F * random.nextFloat()));
        ShatterPattern pattern = new ShatterPattern(impact, diagonal * (0.45F + 0.55F * intensity));

        int rays = 7 + Math.round(9 * intensity);
        int rings = 2 + Math.round(3 * intensity);
        float[] angles = new float[rays];
        float step = (float) (Math.PI * 2 / rays);
        float turn = random.nextFloat() * step;
        for (int i = 0; i < rays; i++) {
            angles[i] = turn + i * step + (random.nextFloat() - 0.5F) * step * 0.5F;
        }
        // corners[ring][ray]; ring 0 is the impact itself and the last ring lies off screen.
        Point[][] corners = new Point[rings + 1][rays];
        for (int ring = 0; ring <= rings; ring++) {
            for (int ray = 0; ray < rays; ray++) {
                float radius = ring == rings ? diagonal
                        : diagonal * ring / (rings + 1) * (0.8F + 0.4F * random.nextFloat());
                corners[ring][ray] = ring == 0 ? impact : new Point(
                        clamp(impact.x() + (float) Math.cos(angles[ray]) * radius, width),
                        clamp(impact.y() + (float) Math.sin(angles[ray]) * radius, height));
            }
        }
        for (int ring = 0; ring < rings; ring++) {
            for (int ray = 0; ray < rays; ray++) {
                int next = (ray + 1) % rays;
                List<Point> outline = ring == 0
                        ? List.of(impact, corners[1][ray], corners[1][next])
                        : List.of(corners[ring][ray], corners[ring + 1][ray], corners[ring + 1][next], corners[ring][next]);
                pattern.shards.add(pattern.shard(outline, random));
                pattern.crack(corners[ring][ray], corners[ring + 1][ray]);
                pattern.crack(corners[ring + 1][ray], corners[ring + 1][next]);
            }
        }
        return pattern;
    }

    private Shard shard(List<Point> outline, Random random) {
        float cx = 0, cy = 0;
        for (Point p : outline) {
            cx += p.x() / outline.size();
            cy += p.y() / outline.size();
        }
        float dx = cx - impact.x(), dy = cy - impact.y();
        float length = (float) Math.max(1e-3, Math.hypot(dx, dy));
        return new Shard(outline, new Point(cx, cy), dx / length, dy / length,
                0.05F + 0.2F * random.nextFloat(), (random.nextFloat() - 0.5F) * 4.0F);
    }

    private void crack(Point from, Point to) {
        float reach = (float) Math.max(Math.hypot(from.x() - impact.x(), from.y() - impact.y()),
                Math.hypot(to.x() - impact.x(), to.y() - impact.y()));
        if (reach <= this.reach) {
            cracks.add(new Crack(from, to, reach));
        }
    }

    private static float clamp(float value, float max) {
        return Math.max(0.0F, Math.min(max, value));
    }

    public Point impact() {
        return impact;
    }

    /** How far the furthest crack reaches. */
    public float reach() {
        return reach;
    }

    public List<Crack> cracks() {
        return cracks;
    }

    public List<Shard> shards() {
        return shards;
    }
}
