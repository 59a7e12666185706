package dev.solbevan.mo_mana.staff;

import dev.solbevan.atlasvfx.trail.SweepFrame;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Waterbending's posed reach region: a fan on the aimed plane, swung to the left or the
 * right. Membership and throw direction both derive from this one frame.
 */
public record WaterSweep(SweepFrame frame, double reach, double halfAngle, boolean left, double thickness) {

	/** Half-thickness of the plane slab. */
	public static final double DEFAULT_THICKNESS = 1.0;

	/** A sweep from the firing player's pose. */
	public static WaterSweep of(Vec3 origin, float yawDeg, float pitchDeg,
								double reach, double halfAngle, boolean left) {
		// Every pose-built sweep uses a slab half-thickness of 1.0.
		return new WaterSweep(SweepFrame.of(origin, yawDeg, pitchDeg), reach, halfAngle, left, DEFAULT_THICKNESS);
	}

	/** In the swing: near the plane AND inside reach AND inside the fan. */
	public boolean contains(AABB box) {
		Vec3 rel = box.getCenter().subtract(frame.origin());
		Vec3 up = frame.up();
		// Half the box's extent along the plane normal, so a box straddling the slab still counts.
		// With up = (0,1,0) and a box 1.8 tall, this is 0.9.
		double extent = 0.5 * (box.getXsize() * Math.abs(up.x)
				+ box.getYsize() * Math.abs(up.y)
				+ box.getZsize() * Math.abs(up.z));
		if (Math.abs(rel.dot(up)) - extent > thickness) return false;
		double dx = rel.dot(frame.forward());
		double u = rel.dot(frame.right());
		double d = Math.sqrt(dx * dx + u * u);
		// Range is measured to the near side; the angle gets slack for the box's half-width
		double size = Math.max(box.getXsize(), box.getZsize());
		if (d - size * 0.5 > reach) return false;
		// A center within half a box of the origin is always in. This also keeps the asin ratio at
		// or below 1.
		if (d <= size * 0.5) return true;
		// Angular slack for the box's half-width. A 0.6-wide box at d = 3 gives asin(0.1) ≈ 5.7°.
		double boundary = Math.toDegrees(Math.asin(Mth.clamp((size * 0.5) / d, 0.0, 1.0)));
		return Math.abs(Math.toDegrees(Math.atan2(u, dx))) <= halfAngle + boundary;
	}

	/** Signed degrees off the fan axis, toward the frame's right (+) / left (−). */
	public double angleOf(Vec3 point) {
		Vec3 rel = point.subtract(frame.origin());
		// 0 is on the axis. Points behind the origin read up to ±180.
		return Math.toDegrees(Math.atan2(rel.dot(frame.right()), rel.dot(frame.forward())));
	}

	/**
	 * The throw direction: tangent to the fan at the target's angle, clamped to the fan.
	 * ZERO when the tangent degenerates.
	 */
	public Vec3 throwDirection(Vec3 target) {
		// Targets admitted through the slack beyond the fan are thrown as if at the fan edge.
		double capped = Mth.clamp(angleOf(target), -halfAngle, halfAngle);
		double rad = Math.toRadians(capped);
		// This is the derivative of the fan direction at the capped angle. At 0° it is pure right;
		// at 30° it is 0.866·right − 0.5·forward.
		Vec3 dir = frame.right().scale(Math.cos(rad)).subtract(frame.forward().scale(Math.sin(rad)));
		// A degenerate tangent gives no horizontal throw, so the target only receives the lift.
		if (dir.lengthSqr() < 1.0E-8) return Vec3.ZERO;
		dir = dir.normalize();
		// Each side flings its own way
		return left ? dir.reverse() : dir;
	}
}
