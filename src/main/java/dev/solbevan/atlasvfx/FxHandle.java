package dev.solbevan.atlasvfx;

import java.util.function.DoubleSupplier;

/** A running shape in the {@link FxWorld}, for its owner to release, cancel or flash. */
public final class FxHandle {
    final FxShape shape;
    final DoubleSupplier density;
    final FxLife life = new FxLife();
    private boolean cancelled;

    FxHandle(FxShape shape, DoubleSupplier density) {
        this.shape = shape;
        this.density = density;
    }

    /** Lets the shape play out its ending. */
    public void release() {
        if (!life.released()) {
            life.releasedAt = life.age;
        }
    }

    /** Removes the shape at once. */
    public void cancel() {
        cancelled = true;
    }

    public boolean alive() {
        return !cancelled && !shape.done(life);
    }

    public void flash() {
        life.flashedAt = life.age;
    }
}
