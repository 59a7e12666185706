package dev.solbevan.atlasvfx.trail;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/** Where a sweep is this frame. */
@FunctionalInterface
public interface SweepFrameSource {

    /** The frame now, or null once the source is gone. */
    @Nullable
    SweepFrame frame(float tickDelta);

    /** Follows an entity's view, from {@code drop} blocks below its eyes. */
    static SweepFrameSource eyes(Entity entity, float drop) {
        return tickDelta -> entity.isRemoved() ? null : SweepFrame.of(entity.getEyePosition(tickDelta).subtract(0.0, drop, 0.0),
                entity.getViewYRot(tickDelta), entity.getViewXRot(tickDelta));
    }
}
