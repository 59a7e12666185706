/*
 * Stock effects built on the shared FxWorld. The static mote methods push free motes straight into
 * the world's capped pool through scatter or spawn, and stop once the pool has no room. The
 * factory methods return private timed records that FxWorld ticks once a tick and draws in every
 * pass of every frame. Each record throws its motes once, on one chosen tick (age 0, or the
 * landing tick of a falling blast). It draws from the life's progress, so rings grow while their
 * width and alpha shrink with a fade that runs from 1 to 0.
 */
package dev.solbevan.atlasvfx;

import java.util.Random;
import java.util.function.DoubleSupplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Stock world effects in a style: fire-and-forget mote sprays, and shapes for {@link FxWorld#play}.
 * {@code strength} (a tier, 0..2) makes each one bigger and longer.
 */
public final class FxShapes {
    private FxShapes() {
    }

    /** Turns a piece's +Z normal upright, which lays it flat on the ground. */
    public static final Quaternionf FLAT = new Quaternionf().rotationX((float) (Math.PI / 2));

    /** Grey smoke that rises and swells. */
    public static final MoteRecipe SMOKE = new MoteRecipe(FxSprite.particleRun("big_smoke", 12), FxBlend.LIT,
            Motion.EMIT, 0x8A8480, 0.45F, 34, 1F, 0.03F, 0F, -0.004F, 0.2F, true, false);

    /** Ticks a falling blast takes to come down. */
    private static final int FALL_TICKS = 6;
    /**
     * Blocks above the point where a falling blast's streak begins; the head comes down from here
     * to the point over FALL_TICKS.
     */
    private static final double FALL_HEIGHT = 6.0;

    // --- motes only ---------------------------------------------------------------------------

    /** A few of the style's wisps drifting around a point. */
    public static void wisp(FxWorld world, FxStyle style, Vec3 at, float radius, int strength, float density) {
        // At least one mote even at zero density; e.g. strength 1 at density 0.5 gives round(1.5)
        // = 2 wisps, drifting outward at 0.02.
        scatter(world, style.wisp(), at, radius, Math.max(1, Math.round((2 + strength) * density)), 0.02,
                world.random());
    }

    /** The style's accent falling onto a disc from a few blocks up. */
    public static void rain(FxWorld world, FxStyle style, Vec3 at, float radius, int strength, float density) {
        Random random = world.random();
        // Also scales with the disc's radius; e.g. strength 2, radius 1.5 and density 1 give
        // round(10 × 1.5) = 15 motes.
        int count = Math.max(1, Math.round((4 + 3 * strength) * radius * density));
        for (int i = 0; i < count && world.hasRoom(); i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Taking the square root of the random draw spreads motes evenly over the disc's area;
            // without it they would bunch at the centre.
            double r = radius * Math.sqrt(random.nextDouble());
            // Each starts 2.5 to 3.5 blocks up with a straight downward velocity of 0.3.
            world.spawn(style.accent(), at.add(Math.cos(angle) * r, 2.5 + random.nextDouble(), Math.sin(angle) * r),
                    new Vec3(0.0, -0.3, 0.0), 1F);
        }
    }

    /**
     * Uses the fixed grey SMOKE recipe whatever the style; the count is at least one, e.g.
     * strength 2 at density 1 gives 6.
     */
    public static void smoke(FxWorld world, Vec3 at, float radius, int strength, float density) {
        scatter(world, SMOKE, at, radius, Math.max(1, Math.round((2 + 2 * strength) * density)), 0.02, world.random());
    }

    /** Debris and accents thrown out in every direction, laid out by the seed. */
    public static void burst(FxWorld world, FxStyle style, Vec3 at, float radius, int strength, long seed,
                             DoubleSupplier density) {
        // A Random of its own, seeded from the caller's seed, not the world's shared one.
        Random random = new Random(seed);
        // Density is read once, when the burst is made.
        float d = (float) density.getAsDouble();
        // No minimum of one here, so zero density throws nothing; debris leaves at twice the
        // accents' speed, both starting within 0.3 of the radius.
        scatter(world, style.debris(), at, radius * 0.3F, Math.round((8 + 4 * strength) * d), 0.12 * radius, random);
        scatter(world, style.accent(), at, radius * 0.3F, Math.round((4 + 2 * strength) * d), 0.06 * radius, random);
    }

    /**
     * Each mote starts spread along a random unit direction and moves along that same direction at
     * speed, so the cloud swells outward from the point.
     */
    private static void scatter(FxWorld world, MoteRecipe recipe, Vec3 at, float spread, int count, double speed,
                                Random random) {
        for (int i = 0; i < count && world.hasRoom(); i++) {
            Vector3f d = FxWorld.unit(random);
            world.motes().add(Mote.free(recipe, at.add(d.x * spread, d.y * spread, d.z * spread),
                    new Vec3(d.x, d.y, d.z).scale(speed), random, 1F));
        }
    }

    // --- shapes -------------------------------------------------------------------------------

    /** A ring swelling out to the radius, facing the camera. */
    public static FxShape pulse(FxStyle style, Vec3 at, float radius, int strength) {
        // Seed 0 and not flat: the wave faces the camera and its tick throws no debris.
        return new Wave(style, at, radius, strength, 0L, false);
    }

    /** A ring running out over the ground, shedding debris. */
    public static FxShape nova(FxStyle style, Vec3 at, float radius, int strength, long seed) {
        // Flat, so it lies on the ground and sheds debris on its first tick.
        return new Wave(style, at, radius, strength, seed, true);
    }

    /** A flash and a shell of debris. */
    public static FxShape explosion(FxStyle style, Vec3 at, float radius, int strength, long seed) {
        return new Bang(style, at, radius, strength, seed, 0, false);
    }

    /** An explosion that also rings the ground; a falling one streaks down onto the point first. */
    public static FxShape blast(FxStyle style, Vec3 at, float radius, int strength, long seed, boolean falling) {
        // A falling blast adds FALL_TICKS of streak before the bang, and every later timing shifts
        // by that delay.
        return new Bang(style, at, radius, strength, seed, falling ? FALL_TICKS : 0, true);
    }

    /** A straight ray that thins out. */
    public static FxShape beam(FxStyle style, Vec3 at, Vec3 to, float radius) {
        return new Ray(style, at, to, radius);
    }

    /** A jagged bolt that re-forks every tick. */
    public static FxShape arc(FxStyle style, Vec3 from, Vec3 to, int strength, long seed) {
        return new Arc(style, from, to, strength, seed);
    }

    /** A blast down a cone of {@code halfAngle} degrees from the apex. */
    public static FxShape cone(FxStyle style, Vec3 apex, Vec3 dir, float halfAngle, float range, int tier, long seed) {
        // A zero-length direction falls back to straight up instead of normalising a zero vector.
        Vec3 axis = dir.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 1.0, 0.0) : dir.normalize();
        return new Cone(style, apex, axis, halfAngle, range, tier, seed);
    }

    private record Wave(FxStyle style, Vec3 at, float radius, int strength, long seed, boolean flat)
            implements FxShape.Timed {
        @Override
        public int ticks() {
            // E.g. strength 2 runs for 22 ticks.
            return 14 + 4 * strength;
        }

        @Override
        public void tick(FxWorld world, FxLife life, float density) {
            // Only the flat wave throws motes, and only once, at age 0, because tick runs before
            // the age advances.
            if (!flat || life.age() != 0) {
                return;
            }
            Random random = new Random(seed);
            int count = Math.round((6 + 4 * strength) * density);
            for (int i = 0; i < count && world.hasRoom(); i++) {
                // Evenly spaced around the circle with up to 0.3 radians of jitter; e.g. 10 motes
                // sit about 36 degrees apart.
                double angle = i * Math.PI * 2 / count + random.nextDouble() * 0.3;
                world.motes().add(Mote.free(style.debris(), at.add(0.0, 0.1, 0.0),
                        new Vec3(Math.cos(angle), 0.15, Math.sin(angle)).scale(radius * 0.06), random, 1F));
            }
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float partialTick) {
            // t runs from 0 to 1 over the wave's ticks; the ring's radius follows t while its
            // width and alpha follow fade.
            float t = life.progress(partialTick, ticks());
            float fade = 1F - t;
            Quaternionf plane = flat ? FLAT : painter.facing();
            // The ground ring is lifted 0.05 so it sits just above the ground.
            Vec3 centre = flat ? at.add(0.0, 0.05, 0.0) : at;
            painter.ring(centre, plane, radius * t, radius * 0.15F * fade, style.glow(), 0.8F * fade);
            painter.ring(centre, plane, radius * t, radius * 0.04F * fade, style.hot(), 0.9F * fade);
            // Squaring fade makes the glow die out sooner than the rings.
            painter.glow(centre, plane, radius * (0.3F + 0.5F * t), style.glow(), 0.5F * fade * fade);
        }
    }

    private record Bang(FxStyle style, Vec3 at, float radius, int strength, long seed, int delay, boolean ground)
            implements FxShape.Timed {
        @Override
        public int ticks() {
            // E.g. a falling blast at strength 1 runs for 6 + 15 = 21 ticks.
            return delay + 12 + 3 * strength;
        }

        @Override
        public void tick(FxWorld world, FxLife life, float density) {
            // Motes fly on the landing tick; with no delay that is the first tick.
            if (life.age() == delay) {
                Random random = new Random(seed);
                scatter(world, style.debris(), at, radius * 0.2F, Math.round((10 + 5 * strength) * density),
                        0.1 * radius, random);
                scatter(world, style.accent(), at, radius * 0.2F, Math.round((5 + 2 * strength) * density),
                        0.05 * radius, random);
            }
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float partialTick) {
            // Time counts whole ticks plus the partial tick, so the fall moves smoothly between
            // ticks.
            float time = life.age() + partialTick;
            if (time < delay) {
                // Still coming down: a streak with a hot head.
                Vec3 head = at.add(0.0, FALL_HEIGHT * (1.0 - time / delay), 0.0);
                painter.beam(head.add(0.0, 1.5, 0.0), head, 0.3F * radius, style.glow(), 0.6F);
                painter.glow(head, 0.3F * radius, style.hot(), 0.8F);
                return;
            }
            // t is measured from the landing over the remaining 12 + 3 × strength ticks, which are
            // never zero.
            float t = Mth.clamp((time - delay) / (ticks() - delay), 0F, 1F);
            float fade = 1F - t;
            painter.glow(at, radius * (0.5F + 0.7F * t), style.glow(), 0.8F * fade * fade);
            painter.glow(at, radius * 0.3F * fade, style.hot(), fade);
            painter.ring(at, painter.facing(), radius * (0.2F + 0.9F * t), radius * 0.1F * fade, style.hot(), 0.7F * fade);
            if (ground) {
                // The ground ring runs out to 1.2 times the radius, past the upright ring's 1.1.
                painter.ring(at.add(0.0, 0.05, 0.0), FLAT, radius * 1.2F * t, radius * 0.12F * fade, style.glow(),
                        0.7F * fade);
            }
        }
    }

    private record Ray(FxStyle style, Vec3 from, Vec3 to, float radius) implements FxShape.Timed {
        @Override
        public int ticks() {
            return 10;
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float partialTick) {
            float fade = 1F - life.progress(partialTick, ticks());
            // A wide, faint outer beam and a thin, bright core, both narrowing to nothing as fade
            // falls.
            painter.beam(from, to, radius * 2F * fade, style.glow(), 0.6F * fade);
            painter.beam(from, to, radius * 0.5F * fade, style.hot(), 0.9F * fade);
            painter.glow(from, radius * 1.5F, style.glow(), 0.6F * fade);
            painter.glow(to, radius * 1.5F, style.glow(), 0.6F * fade);
        }
    }

    private record Arc(FxStyle style, Vec3 from, Vec3 to, int strength, long seed) implements FxShape.Timed {
        /**
         * The bolt has this many segments; its inner joints are jittered.
         */
        private static final int JOINTS = 8;

        @Override
        public int ticks() {
            return 8 + 2 * strength;
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float partialTick) {
            float fade = 1F - life.progress(partialTick, ticks());
            // Seeded by the tick, so every pass of a frame draws the same bolt.
            Random random = new Random(seed + life.age() * 31L);
            Vec3 span = to.subtract(from);
            // Each inner joint strays up to 8% of the span's length on each axis; e.g. a 10-block
            // bolt strays up to ±0.8.
            double jitter = span.length() * 0.08;
            Vec3 previous = from;
            for (int i = 1; i <= JOINTS; i++) {
                // The last joint is pinned to the target, so the bolt always ends exactly there.
                Vec3 next = i == JOINTS ? to : from.add(span.scale(i / (double) JOINTS)).add(
                        (random.nextDouble() - 0.5) * 2 * jitter, (random.nextDouble() - 0.5) * 2 * jitter,
                        (random.nextDouble() - 0.5) * 2 * jitter);
                painter.beam(previous, next, 0.25F, style.glow(), 0.7F * fade);
                painter.beam(previous, next, 0.07F, style.hot(), fade);
                previous = next;
            }
        }
    }

    private record Cone(FxStyle style, Vec3 apex, Vec3 axis, float halfAngle, float range, int tier, long seed)
            implements FxShape.Timed {
        @Override
        public int ticks() {
            return 12 + 2 * tier;
        }

        @Override
        public void tick(FxWorld world, FxLife life, float density) {
            // Motes fly once, at age 0; the accents keep to half the cone's angle, nearer its
            // axis.
            if (life.age() == 0) {
                world.jet(style.debris(), apex, axis, halfAngle, range, Math.round((8 + 4 * tier) * density));
                world.jet(style.accent(), apex, axis, halfAngle * 0.5F, range, Math.round((3 + 2 * tier) * density));
            }
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float partialTick) {
            float t = life.progress(partialTick, ticks());
            float fade = 1F - t;
            // Turns a distance along the axis into the cone's radius there; e.g. 30 degrees at 4
            // blocks gives about 2.31.
            float spread = (float) Math.tan(Math.toRadians(halfAngle));
            // Rotates +Z onto the axis, so the rings lie across the cone and the streak directions
            // below follow the axis.
            Quaternionf plane = new Quaternionf().rotationTo(0F, 0F, 1F, (float) axis.x, (float) axis.y, (float) axis.z);
            for (int k = 0; k < 3; k++) {
                // Three rings at 100%, 75% and 50% of the front's distance; the radius floor of
                // 0.1 keeps them visible near the apex.
                float along = range * t * (1F - k * 0.25F);
                painter.ring(apex.add(axis.scale(along)), plane, Math.max(0.1F, along * spread), 0.12F * fade,
                        style.glow(), 0.6F * fade);
            }
            // Streaks out along the cone at seeded angles.
            Random random = new Random(seed);
            for (int i = 0; i < 3 + tier; i++) {
                // The tilt is uniform in angle up to the half angle, turned by a random amount
                // about the axis.
                float tilt = (float) Math.toRadians(halfAngle) * random.nextFloat();
                float turn = random.nextFloat() * Mth.TWO_PI;
                Vector3f d = plane.transform(new Vector3f(Mth.sin(tilt) * Mth.cos(turn), Mth.sin(tilt) * Mth.sin(turn),
                        Mth.cos(tilt)));
                // Each streak grows from the apex to range × t.
                painter.beam(apex, apex.add(new Vec3(d.x, d.y, d.z).scale(range * t)), 0.08F, style.hot(), 0.7F * fade);
            }
            painter.glow(apex, 0.4F, style.hot(), fade);
        }
    }
}
