package dev.solbevan.atlasvfx;

import net.minecraft.client.multiplayer.ClientLevel;

import org.jetbrains.annotations.Nullable;

/** Something the {@link FxWorld} runs: ticked once a tick and drawn in every pass of every frame until done. */
public interface FxShape {

    boolean done(FxLife life);

    /** Once a tick, before the age advances. */
    default void tick(FxWorld world, FxLife life, float density) {
    }

    void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float partialTick);

    /** A shape that runs for a fixed number of ticks. */
    interface Timed extends FxShape {
        int ticks();

        @Override
        default boolean done(FxLife life) {
            return life.age() >= ticks();
        }
    }
}
