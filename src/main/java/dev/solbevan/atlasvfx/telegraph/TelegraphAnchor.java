package dev.solbevan.atlasvfx.telegraph;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Where a telegraph sits and which way it faces. */
public interface TelegraphAnchor {

    /** The centre at this frame, or null when there is none (nothing is drawn). */
    @Nullable
    Vec3 position(float tickDelta);

    /** The turn of the mark, in degrees. */
    float yaw(float tickDelta);
}
