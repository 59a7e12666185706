package dev.solbevan.atlasvfx.trail;

import net.minecraft.world.phys.Vec3;

/**
 * A fan swept across a frame: from one edge, {@code halfAngle} degrees off the aim, to the other; a left sweep runs
 * from the right edge to the left.
 */
public record ArcSweep(float reach, float halfAngle, boolean left, Plane plane) {

    /** Which plane of the frame the fan lies in. */
    public enum Plane {
        /** The aimed plane, spread along the frame's right. */
        HORIZONTAL;

        Vec3 side(SweepFrame frame) {
            return frame.right();
        }
    }

    /** The point {@code along} (0..1) of the way through the sweep, {@code distance} from the origin. */
    Vec3 at(SweepFrame frame, float along, double distance) {
        double degrees = (left ? 1 - 2 * along : 2 * along - 1) * halfAngle;
        double angle = Math.toRadians(degrees);
        return frame.origin().add(frame.forward().scale(Math.cos(angle) * distance))
                .add(plane.side(frame).scale(Math.sin(angle) * distance));
    }
}
