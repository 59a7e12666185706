package dev.solbevan.atlasvfx;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A moving point anchored motes are placed around. */
public interface FxAnchor {

    /** False once the anchor lets go; its motes are dropped. */
    boolean held();

    /** Where the anchor is at this frame, or null when it is gone. */
    @Nullable
    Vec3 position(float tickDelta);

    /** Whether the anchor lives in the first-person view model rather than the world. */
    default boolean inView() {
        return false;
    }
}
