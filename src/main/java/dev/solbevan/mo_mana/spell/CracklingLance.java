package dev.solbevan.mo_mana.spell;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.phys.Vec3;

/**
 * The Crackling Lance's shape, shared by the server's strike and the client's drawing: a main bolt
 * along the axis with seeded branches forking off it. All points are relative to the lance's
 * origin.
 */
public final class CracklingLance {
    /** How far a first-generation branch reaches. */
    private static final double SPREAD = 6.0;
    /** How far from a bolt a body is still caught; full share within half of it. */
    private static final double HIT_RADIUS = 1.5;

    private CracklingLance() {
    }

    /** One branch. Generation 1 forks off the main bolt, generation 2 off a branch. */
    public record Branch(Vec3 start, Vec3 end, int generation) {
    }

    /** The branches a lance of this seed throws; more power, more branches. */
    public static List<Branch> branches(Vec3 axis, double length, int seed, double power) {
        Random random = new Random(seed);
        Vec3 dir = axis.normalize();
        Vec3[] side = sides(dir);
        int count = 2 + (int) Math.min(6.0, Math.max(0.0, power) * 1.5);
        List<Branch> branches = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Vec3 start = dir.scale(length * (0.1 + 0.8 * random.nextDouble()));
            double angle = random.nextDouble() * Math.PI * 2.0;
            Vec3 heading = around(side, angle).add(dir.scale(0.6)).normalize();
            Vec3 end = start.add(heading.scale(SPREAD * (0.4 + 0.6 * random.nextDouble())));
            branches.add(new Branch(start, end, 1));
            if (random.nextBoolean()) {
                // A twig off the branch's middle, bent a little from it.
                Vec3 middle = start.add(end).scale(0.5);
                Vec3 twig = around(side, angle + (random.nextDouble() - 0.5) * 2.0).add(dir.scale(0.4)).normalize();
                branches.add(new Branch(middle, middle.add(twig.scale(SPREAD * 0.4)), 2));
            }
        }
        return branches;
    }

    /**
     * How far off the axis any branch tip can lie, plus the catch radius. A twig starts at most half
     * its parent's length off the axis, so twice the longest branch bounds every tip.
     */
    public static double lateralReach(double length, List<Branch> branches) {
        double longest = 0.0;
        for (Branch branch : branches) {
            longest = Math.max(longest, branch.end().subtract(branch.start()).length());
        }
        return 2.0 * longest + HIT_RADIUS;
    }

    /** The share of the strike a point takes: full on the main bolt, less on the branches, none off them. */
    public static double share(Vec3 axis, double length, List<Branch> branches, Vec3 relative) {
        double best = falloff(distanceToSegment(relative, Vec3.ZERO, axis.normalize().scale(length)), 1.0);
        for (Branch branch : branches) {
            double weight = branch.generation() == 1 ? 0.7 : 0.45;
            best = Math.max(best, falloff(distanceToSegment(relative, branch.start(), branch.end()), weight));
        }
        return best;
    }

    /** A jagged path from one point to another; the same flicker gives the same jags. */
    public static List<Vec3> path(Vec3 from, Vec3 to, double jitter, long flicker) {
        Random random = new Random(flicker);
        Vec3 span = to.subtract(from);
        Vec3[] side = sides(span.normalize());
        int segments = Math.max(2, (int) Math.ceil(span.length() / 0.75));
        List<Vec3> points = new ArrayList<>();
        points.add(from);
        for (int i = 1; i < segments; i++) {
            Vec3 at = from.add(span.scale(i / (double) segments));
            points.add(at.add(side[0].scale((random.nextDouble() - 0.5) * 2.0 * jitter))
                    .add(side[1].scale((random.nextDouble() - 0.5) * 2.0 * jitter)));
        }
        points.add(to);
        return points;
    }

    private static double falloff(double distance, double weight) {
        if (distance <= HIT_RADIUS * 0.5) return weight;
        if (distance >= HIT_RADIUS) return 0.0;
        return weight * (HIT_RADIUS - distance) / (HIT_RADIUS * 0.5);
    }

    private static double distanceToSegment(Vec3 point, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double lengthSqr = ab.lengthSqr();
        double t = lengthSqr < 1.0e-9 ? 0.0 : Math.max(0.0, Math.min(1.0, point.subtract(a).dot(ab) / lengthSqr));
        return point.distanceTo(a.add(ab.scale(t)));
    }

    /** Two unit vectors square to {@code dir} and to each other. */
    private static Vec3[] sides(Vec3 dir) {
        Vec3 up = Math.abs(dir.y) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        Vec3 first = dir.cross(up).normalize();
        return new Vec3[] {first, dir.cross(first).normalize()};
    }

    private static Vec3 around(Vec3[] side, double angle) {
        return side[0].scale(Math.cos(angle)).add(side[1].scale(Math.sin(angle)));
    }
}
