package dev.solbevan.atlasvfx;

import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One billboarded particle.
 *
 * <p>Anchored motes are driven by normalized life age and placed as an offset around their anchor. Free motes
 * integrate their own velocity instead.
 */
public final class Mote {
    final MoteRecipe recipe;

    /** What an anchored mote is placed around; null for a free mote. */
    @Nullable
    final FxAnchor anchor;

    /** {@code true}: the mote is anchored to the point offset; {@code false}: it integrates its own flight. */
    final boolean anchored;

    /** Whether the mote is drawn in view; always {@code false} for free motes. */
    final boolean inView;

    /** Random value used to pick a variant. */
    final int pick;

    /** Total life in ticks. */
    final int life;

    /** Spawn size, already scaled by the size scale. */
    final float size;

    final int tint;

    int age;

    /** Current and previous positions (offsets from the anchor while anchored), interpolated with {@code tickProgress}. */
    double x;
    double y;
    double z;
    double prevX;
    double prevY;
    double prevZ;

    /** Free-flight velocity, blocks per tick (ignored while {@link #anchored}). */
    private double vx;
    private double vy;
    private double vz;

    /** In-plane roll, current and previous, radians. */
    float roll;
    float prevRoll;
    private final float spin;

    /** Per-mote flourish parameters, fixed at spawn. */
    private final Vector3f start;
    private final Vector3f axis;
    private final float turnRate;
    private final float radius;
    private final float phase;

    private Mote(MoteRecipe recipe, @Nullable FxAnchor anchor, Random random, float sizeScale) {
        this.recipe = recipe;
        this.anchor = anchor;
        this.anchored = anchor != null;
        this.inView = anchor != null && anchor.inView();
        this.pick = random.nextInt(1 << 16);
        // Life is jittered to 75–125% of the recipe's, e.g. 20 becomes 15 to 25 ticks. The floor
        // of 2 keeps the divisor nonzero and lets the mote survive one tick.
        this.life = Math.max(2, Math.round(recipe.life() * (0.75F + random.nextFloat() * 0.5F)));
        this.size = recipe.size() * sizeScale * (0.7F + random.nextFloat() * 0.6F);
        this.tint = recipe.tint();
        // Spin gets a random direction and 0.5–1.5 times the recipe rate.
        this.spin = recipe.spin() * (random.nextBoolean() ? 1F : -1F) * (0.5F + random.nextFloat());
        this.roll = random.nextFloat() * (float) Math.PI * 2F;
        this.prevRoll = this.roll;
        this.start = randomUnit(random);
        this.axis = randomUnit(random);
        // Orbit motes turn at the recipe speed, others at a base 0.25 rad per tick. Either rate
        // gets a random direction and ±30% jitter.
        this.turnRate = (recipe.motion() == Motion.ORBIT ? recipe.speed() : 0.25F)
            * (random.nextBoolean() ? 1F : -1F) * (0.7F + random.nextFloat() * 0.6F);
        this.radius = recipe.radius() * sizeScale * (0.75F + random.nextFloat() * 0.5F);
        this.phase = random.nextFloat() * (float) Math.PI * 2F;
    }

    public static Mote anchored(MoteRecipe recipe, FxAnchor anchor, Random random, float sizeScale) {
        Mote mote = new Mote(recipe, anchor, random, sizeScale);
        // Placing at t = 0 and copying into prev stops the first frame from interpolating in from
        // the anchor's centre.
        mote.placeAnchored(0F);
        mote.prevX = mote.x;
        mote.prevY = mote.y;
        mote.prevZ = mote.z;
        return mote;
    }

    public static Mote free(MoteRecipe recipe, Vec3 from, Vec3 velocity, Random random, float sizeScale) {
        Mote mote = new Mote(recipe, null, random, sizeScale);
        double spread = recipe.radius() * sizeScale;
        // Free motes start uniformly inside a cube of half-width radius × sizeScale around the
        // origin point.
        mote.x = from.x + (random.nextDouble() - 0.5D) * 2D * spread;
        mote.y = from.y + (random.nextDouble() - 0.5D) * 2D * spread;
        mote.z = from.z + (random.nextDouble() - 0.5D) * 2D * spread;
        mote.prevX = mote.x;
        mote.prevY = mote.y;
        mote.prevZ = mote.z;
        mote.vx = velocity.x;
        mote.vy = velocity.y;
        mote.vz = velocity.z;
        return mote;
    }

    /** Advances one client tick; {@code false} once the mote is dead and should be dropped. */
    boolean tick() {
        // Previous state is saved before any move or death check, so render interpolation always
        // spans exactly one tick.
        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;
        this.prevRoll = this.roll;
        this.roll += this.spin;
        this.age++;
        // The mote dies on the tick age reaches life, so anchored placement only sees t from
        // 1/life to (life-1)/life and never reaches 1.
        if (this.age >= this.life) return false;

        if (this.anchored) {
            placeAnchored((float) this.age / this.life);
            return true;
        }
        this.x += this.vx;
        this.y += this.vy;
        this.z += this.vz;
        Motion motion = this.recipe.motion();
        // Burst motes lose speed fast: after 10 ticks they keep about 22% of their speed
        // (0.86^10), others about 66% (0.96^10).
        double drag = motion == Motion.BURST ? 0.86D : 0.96D;
        this.vx *= drag;
        // Gravity is subtracted after drag, so each tick's pull is not damped on that tick.
        this.vy = this.vy * drag - this.recipe.gravity();
        this.vz *= drag;
        return true;
    }

    private void placeAnchored(float t) {
        Vector3f pos;
        if (this.recipe.motion() == Motion.GATHER) {
            // Converge from the rim to the centre, easing in, while turning about the axis.
            float inward = 1F - t;
            // Radius falls quadratically, e.g. t = 0.5 leaves a quarter of the radius.
            float r = this.radius * inward * inward;
            // The extra t² term adds up to 3 radians of twist late in life, turning the same way
            // as turnRate.
            float angle = this.turnRate * this.age * 1.6F + t * t * 3F * Math.signum(this.turnRate);
            pos = new Vector3f(this.start).mul(r).rotate(new Quaternionf().rotationAxis(angle, this.axis));
        } else {
            // Loose orbit around the axis that swells out to full radius early.
            float burst = Math.min(1F, t * 5F); // reaches full radius at a fifth of the life
            Vector3f u = new Vector3f(this.start).cross(this.axis);
            // If start is nearly parallel to the axis, their cross product is too short to
            // normalize, so the X axis is crossed instead.
            if (u.lengthSquared() < 1.0E-4F) u.set(1F, 0F, 0F).cross(this.axis);
            u.normalize();
            Vector3f v = new Vector3f(this.axis).cross(u).normalize();
            float angle = this.phase + this.turnRate * this.age;
            // A small bob along the axis keeps the orbit from reading flat.
            float bob = (float) Math.sin(this.age * 0.35F + this.phase) * this.radius * 0.25F;
            pos = u.mul((float) Math.cos(angle) * this.radius * burst)
                .add(v.mul((float) Math.sin(angle) * this.radius * burst))
                .add(new Vector3f(this.axis).mul(bob));
        }
        this.x = pos.x;
        this.y = pos.y;
        this.z = pos.z;
    }

    /** Life progress in {@code [0, 1]}, interpolated across the tick boundary. */
    float lifeFraction(float tickProgress) {
        return Mth.clamp((this.age + tickProgress) / this.life, 0F, 1F);
    }

    /** Opacity in {@code [0, 1]}: ease-in (slower for gathering motes), then a linear fade to zero. */
    float alpha(float tickProgress) {
        float lifeFraction = lifeFraction(tickProgress);
        float in = this.recipe.motion() == Motion.GATHER ? 0.35F : 0.12F;
        // Full opacity is reached at 35% of life for gathering motes and 12% for others.
        float fadeIn = Math.min(1F, lifeFraction / in);
        // The fade starts at 60% of life, e.g. 80% of life gives half opacity.
        float fadeOut = lifeFraction < 0.6F ? 1F : 1F - (lifeFraction - 0.6F) / 0.4F;
        return Mth.clamp(fadeIn * fadeOut, 0F, 1F);
    }

    /** Billboard size right now. Flipbook motes swell over their life; others shrink. */
    float drawnSize(float tickProgress) {
        float lifeFraction = lifeFraction(tickProgress);
        return switch (this.recipe.motion()) {
            // A flipbook emit mote ends at 2.4 times its spawn size, and a plain one at 0.6 times.
            case EMIT -> this.recipe.flips() ? this.size * (1F + 1.4F * lifeFraction) : this.size * (1F - 0.4F * lifeFraction);
            case BURST -> this.recipe.flips() ? this.size * (1F + 0.8F * lifeFraction) : this.size * (1F - 0.5F * lifeFraction);
            // Gather: shrinks as it converges.
            case GATHER -> this.size * (1F - 0.55F * lifeFraction);
            // Orbit motes keep their spawn size.
            default -> this.size;
        };
    }

    /** The interpolated position (offset while anchored) the renderer draws at. */
    Vec3 offsetOrPosition(float tickProgress) {
        return new Vec3(
            Mth.lerp(tickProgress, this.prevX, this.x),
            Mth.lerp(tickProgress, this.prevY, this.y),
            Mth.lerp(tickProgress, this.prevZ, this.z)
        );
    }

    /** A uniform random direction, via rejection sampling in the unit ball. */
    static Vector3f randomUnit(Random random) {
        Vector3f v = new Vector3f();
        do {
            v.set(random.nextFloat() * 2F - 1F, random.nextFloat() * 2F - 1F, random.nextFloat() * 2F - 1F);
        } while (v.lengthSquared() < 1.0E-3F || v.lengthSquared() > 1F);
        return v.normalize();
    }
}
