package dev.solbevan.atlasvfx.trail;

import net.minecraft.world.phys.Vec3;

/**
 * A pose to sweep in: an origin, the aimed direction, the level right of it and the up of the aimed plane (all unit
 * vectors).
 */
public record SweepFrame(Vec3 origin, Vec3 forward, Vec3 right, Vec3 up) {

    /** The frame of a view: yaw and pitch in degrees, as an entity's rotation. */
    public static SweepFrame of(Vec3 origin, float yawDeg, float pitchDeg) {
        Vec3 forward = Vec3.directionFromRotation(pitchDeg, yawDeg);
        double yaw = Math.toRadians(yawDeg);
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
        return new SweepFrame(origin, forward, right, right.cross(forward));
    }
}
