package dev.solbevan.mo_mana.staff;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A cone starting at {@code apex}, pointing along {@code axis}, reaching {@code range} blocks and
 * opening {@code halfAngle} degrees between the axis and the cone surface.
 *
 * <p>All three quantities are sanitised here: a near-zero axis falls back to +Z, the range is
 * kept non-negative and the half-angle is clamped to 0..180.
 */
public record AimedCone(Vec3 apex, Vec3 axis, double range, double halfAngle) {
    public AimedCone {
        // A near-zero axis cannot be normalised, so it falls back to +Z. Normalising here lets
        // contains() read the angle's cosine as dot / distance.
        axis = axis.lengthSqr() < 1.0e-8 ? new Vec3(0.0, 0.0, 1.0) : axis.normalize();
        range = Math.max(0.0, range);
        halfAngle = Mth.clamp(halfAngle, 0.0, 180.0);
    }

    /**
     * True when the box reaches into the cone.
     *
     * <p>The box is treated as a sphere around its centre with half its largest extent as radius:
     * it is in range if that sphere reaches the range, always in if the apex lies inside it, and
     * otherwise granted the extra angle the sphere subtends as seen from the apex.
     */
    public boolean contains(AABB box) {
        Vec3 toCenter = box.getCenter().subtract(apex);
        double distance = toCenter.length();
        double halfDepth = Math.max(box.getXsize(), Math.max(box.getYsize(), box.getZsize())) * 0.5;
        // The nearest point of the box's sphere lies beyond the range.
        if (distance - halfDepth > range) return false;
        // The apex lies inside the sphere. This also keeps distance above zero for the divisions
        // below.
        if (distance <= halfDepth) return true;

        double angleToCenter = Math.toDegrees(Math.acos(Mth.clamp(toCenter.dot(axis) / distance, -1.0, 1.0)));
        // The sphere's angular radius. For example, halfDepth 1 at distance 2 gives asin(0.5),
        // which widens the cone by 30 degrees.
        double extraAngle = Math.toDegrees(Math.asin(Mth.clamp(halfDepth / distance, 0.0, 1.0)));
        return angleToCenter <= halfAngle + extraAngle;
    }

    /**
     * How strongly the cone answers for an entity inside it, from 1 at the apex down to
     * {@code edgeStrength} at full range.
     *
     * <p>Measured by distance from the apex, not by sideways distance from the axis.
     */
    public double strengthAt(AABB box, double edgeStrength) {
        double distance = box.getCenter().distanceTo(apex);
        // A zero range gives full depth, so every box gets edgeStrength.
        double depth = range <= 0.0 ? 1.0 : Mth.clamp(distance / range, 0.0, 1.0);
        return Mth.lerp(depth, 1.0, Mth.clamp(edgeStrength, 0.0, 1.0));
    }

    /**
     * The direction an entity at {@code position} should be thrown: out from the apex through it,
     * or along the axis when it sits on the apex.
     */
    public Vec3 throwDirection(Vec3 position) {
        Vec3 out = position.subtract(apex);
        // Within 0.001 blocks of the apex there is no usable direction, so the axis is used.
        return out.lengthSqr() < 1.0e-6 ? axis : out.normalize();
    }
}
