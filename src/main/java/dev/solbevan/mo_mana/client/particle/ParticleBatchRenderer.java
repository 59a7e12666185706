/*
 * Turns one particle batch into concrete particles. For each of the batch's count indices it
 * samples a local position and direction from the batch's shape, moves the position to the origin
 * and jitters it, and builds a velocity from the direction and a randomized speed. It then hands
 * the type, position and velocity to a sink. One Random, seeded from the caller's seed, feeds
 * every draw in a fixed order, so the same seed and batch give the same output. Radial and axial
 * shapes are laid out in a basis built from the forward vector, or in the world X/Z plane for
 * horizontal alignment.
 */
package dev.solbevan.mo_mana.client.particle;

import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;

/**
 * Client-world renderer for particle batches.
 *
 * <p>A batch names one particle type and one emission shape; multiple layers are expressed by
 * separate batches in a {@link ParticlePattern}.</p>
 */
public final class ParticleBatchRenderer {
    /**
     * World up: the basis reference, the fixed direction for pillar and pipe samples, and the
     * fallback direction for star samples.
     */
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

    private ParticleBatchRenderer() {
    }

    /**
     * Emits a batch into the supplied client level.
     *
     * @param world the current client world
     * @param origin emission origin
     * @param forward emission direction
     * @param batch particle/shape batch
     * @param seed deterministic emission seed
     */
    public static void emit(ClientLevel world, Vec3 origin, Vec3 forward,
            ParticleBatch batch, long seed) {
        // Adapts the level as a sink, passing true for addParticle's force flag.
        emit(origin, forward, batch, seed,
                (type, position, velocity) -> world.addParticle(type, true,
                        position.x, position.y, position.z, velocity.x, velocity.y, velocity.z));
    }

    /**
     * Emits a batch into any particle sink.
     *
     * @param origin emission origin
     * @param forward emission direction
     * @param batch particle/shape batch
     * @param seed deterministic emission seed
     * @param sink target that receives final particle type, position, and velocity
     */
    public static void emit(Vec3 origin, Vec3 forward, ParticleBatch batch, long seed,
            Sink sink) {
        // Draws happen per particle in a fixed order: the shape sample, then jitter, then speed.
        // Adding or reordering a draw shifts every later particle for a given seed.
        Random random = new Random(seed);
        Basis basis = Basis.of(forward, batch.alignment());
        int count = batch.count();
        for (int i = 0; i < count; i++) {
            // Spreads indices evenly over 0..1 inclusive, so count 5 gives 0, 0.25, 0.5, 0.75 and
            // 1. A lone particle sits at 0.5 instead of dividing by zero.
            double t = count == 1 ? 0.5 : i / (double) (count - 1);
            Sample sample = sample(batch, basis, random, i, t, count);
            // The vertical offset is applied in world Y, not along the basis.
            Vec3 position = origin.add(0.0, batch.verticalOffset(), 0.0).add(sample.position());
            // Jitter consumes three extra draws only when it is positive, so zero-jitter batches
            // use a shorter random sequence.
            if (batch.jitter() > 0.0) {
                position = position.add(
                        randomSigned(random) * batch.jitter(),
                        randomSigned(random) * batch.jitter(),
                        randomSigned(random) * batch.jitter());
            }
            // Uniform within ±speedVariance and clamped at zero. For example, speed 0.1, variance
            // 0.3 and a draw of -0.5 give 0.1 - 0.15 = -0.05, which becomes 0.
            double speed = Math.max(0.0,
                    batch.speed() + randomSigned(random) * batch.speedVariance());
            // A near-zero direction yields no motion instead of a NaN from normalizing. Otherwise
            // the direction sets only the heading and speed sets the magnitude.
            Vec3 velocity = sample.direction().lengthSqr() < 1.0e-8
                    ? Vec3.ZERO
                    : sample.direction().normalize().scale(speed);
            // Reverses only the velocity; positions stay where the shape put them.
            if (batch.invert()) {
                velocity = velocity.reverse();
            }
            sink.place(batch.particle(), position, velocity);
        }
    }

    /**
     * Particle output target that receives each emitted particle's type, position and velocity.
     */
    @FunctionalInterface
    public interface Sink {
        void place(ParticleOptions particle, Vec3 position, Vec3 velocity);
    }

    private static Sample sample(ParticleBatch batch, Basis basis, Random random,
            int index, double t, int count) {
        // Steps evenly around a full turn by index; count 4 gives 0, 90, 180 and 270 degrees.
        double angle = (Math.PI * 2.0 * index) / Math.max(1, count);
        Vec3 radial = basis.radial(angle);
        return switch (batch.shape()) {
            // Starts at the origin with a uniformly random direction.
            case POINT -> new Sample(Vec3.ZERO, randomUnit(random));
            case RING -> new Sample(radial.scale(batch.extent()), radial);
            case DISC -> {
                // Ignores the index. The square root of a uniform draw spreads points evenly over
                // the disc's area instead of bunching them at the centre.
                double base = random.nextDouble() * Math.PI * 2.0;
                Vec3 r = basis.radial(base);
                yield new Sample(
                        r.scale(batch.extent() * Math.sqrt(random.nextDouble())), r);
            }
            case SPHERE -> {
                Vec3 d = fibonacciSphere(index, count);
                yield new Sample(d.scale(batch.extent()), d);
            }
            // Burst shapes start every particle at the origin and carry the layout only in their
            // directions.
            case DISC_BURST -> new Sample(Vec3.ZERO, radial);
            case SPHERE_BURST -> new Sample(Vec3.ZERO, fibonacciSphere(index, count));
            // Uses world axes and ignores the basis: a filled vertical cylinder with a uniform
            // height in 0..height, every particle moving straight up.
            case PILLAR -> {
                double base = random.nextDouble() * Math.PI * 2.0;
                Vec3 r = new Vec3(Math.cos(base), 0.0, Math.sin(base));
                Vec3 position = r.scale(batch.extent() * Math.sqrt(random.nextDouble()))
                        .add(0.0, random.nextDouble() * batch.height(), 0.0);
                yield new Sample(position, UP);
            }
            // Uses world axes. The particles go around once while t lifts them from 0 to height,
            // tracing a single spiral turn.
            case PIPE -> new Sample(
                    new Vec3(Math.cos(angle) * batch.extent(), t * batch.height(),
                            Math.sin(angle) * batch.extent()), UP);
            case HELIX -> {
                // Makes `turns` full coils as t goes from 0 to 1. The motion is the coil's tangent
                // plus a constant upward 0.35.
                double coil = Math.PI * 2.0 * batch.turns() * t;
                Vec3 r = new Vec3(Math.cos(coil), 0.0, Math.sin(coil));
                Vec3 motion = new Vec3(-Math.sin(coil), 0.35, Math.cos(coil));
                yield new Sample(
                        r.scale(batch.extent()).add(0.0, t * batch.height(), 0.0), motion);
            }
            case STAR -> star(batch, index, t, count);
            case CONE -> {
                // The axis is tilted by a sideways vector of length up to extent, spread evenly
                // over its area, so extent is the tangent of the half-angle; extent 1 allows up to
                // 45 degrees.
                double spread = batch.extent() * Math.sqrt(random.nextDouble());
                Vec3 tangent = basis.radial(random.nextDouble() * Math.PI * 2.0);
                yield new Sample(
                        Vec3.ZERO, basis.axis().add(tangent.scale(spread)).normalize());
            }
            // Spaced from the origin to extent along the axis, all moving forward.
            case LINE -> new Sample(basis.axis().scale(batch.extent() * t), basis.axis());
        };
    }

    /**
     * Walks t around the closed outline of a star laid flat in world X/Z; `scaled` picks the edge
     * and `local` the fraction along it. For example, 5 arms give 10 edges, and t 0.25 lands
     * halfway along edge 2. The min clamp keeps t = 1 at the end of the last edge.
     */
    private static Sample star(ParticleBatch batch, int index, double t, int count) {
        int points = batch.arms() * 2;
        double scaled = t * points;
        int side = Math.min(points - 1, (int) scaled);
        double local = scaled - side;
        Vec3 start = starVertex(side, points, batch.extent());
        Vec3 end = starVertex((side + 1) % points, points, batch.extent());
        Vec3 position = start.lerp(end, local);
        Vec3 direction = position.lengthSqr() < 1.0e-8 ? UP : position.normalize();
        return new Sample(position, direction);
    }

    private static Vec3 starVertex(int vertex, int points, double radius) {
        // Starts at -90 degrees. Even vertices sit at the full radius and odd ones at 0.42 of it,
        // all 0.04 above the plane.
        double angle = -Math.PI / 2.0 + vertex * Math.PI * 2.0 / points;
        double outer = vertex % 2 == 0 ? radius : radius * 0.42;
        return new Vec3(Math.cos(angle) * outer, 0.04, Math.sin(angle) * outer);
    }

    /**
     * Spreads count points over the unit sphere. y steps down from near 1 to near -1 at half-step
     * offsets, and theta advances by the golden angle each index. Count 2 gives y = 0.5 and -0.5.
     */
    private static Vec3 fibonacciSphere(int index, int count) {
        double y = 1.0 - ((index + 0.5) * 2.0 / Math.max(1, count));
        double r = Math.sqrt(Math.max(0.0, 1.0 - y * y));
        double theta = Math.PI * index * (3.0 - Math.sqrt(5.0));
        return new Vec3(Math.cos(theta) * r, y, Math.sin(theta) * r);
    }

    /**
     * Rejection sampling: keeps cube points inside the unit ball and away from zero, so the
     * normalized result is uniform over directions. The number of draws varies per call.
     */
    private static Vec3 randomUnit(Random random) {
        Vec3 v;
        do {
            v = new Vec3(randomSigned(random), randomSigned(random), randomSigned(random));
        } while (v.lengthSqr() < 1.0e-6 || v.lengthSqr() > 1.0);
        return v.normalize();
    }

    private static double randomSigned(Random random) {
        return random.nextDouble() * 2.0 - 1.0;
    }

    private record Basis(Vec3 right, Vec3 up, Vec3 axis) {
        static Basis of(Vec3 forward, ParticleBatch.Alignment alignment) {
            // Horizontal alignment ignores forward: radial shapes lie in world X/Z and the axis is
            // world up.
            if (alignment == ParticleBatch.Alignment.HORIZONTAL) {
                return new Basis(new Vec3(1.0, 0.0, 0.0), new Vec3(0.0, 0.0, 1.0), UP);
            }
            Vec3 axis = forward.lengthSqr() < 1.0e-8
                    ? new Vec3(0.0, 0.0, 1.0)
                    : forward.normalize();
            // Within about 23 degrees of vertical, a cross product with UP would be nearly
            // degenerate, so world X is used instead.
            Vec3 reference = Math.abs(axis.y) > 0.92 ? new Vec3(1.0, 0.0, 0.0) : UP;
            Vec3 right = axis.cross(reference).normalize();
            // Recomputed so that all three vectors are mutually perpendicular.
            Vec3 up = right.cross(axis).normalize();
            return new Basis(right, up, axis);
        }

        /**
         * Angle 0 is right and a quarter turn is up.
         */
        Vec3 radial(double angle) {
            return right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
        }
    }

    private record Sample(Vec3 position, Vec3 direction) {
    }
}
