package dev.solbevan.mo_mana.client;

/**
 * A picked entity that outlasts the crosshair leaving it: it stays picked for {@code graceTicks}
 * after it was last seen, unless another entity is seen first.
 */
public final class StickyTarget {
    private final int graceTicks;
    private int id = -1;
    private long seenAt;

    public StickyTarget(int graceTicks) {
        this.graceTicks = graceTicks;
    }

    public void clear() {
        id = -1;
    }

    /** Records what is under the crosshair now; -1 for nothing. */
    public void observe(int entityId, long now) {
        if (entityId != -1) {
            id = entityId;
            seenAt = now;
        }
    }

    /** The picked id, or -1 once nothing has been seen for longer than the grace. */
    public int current(long now) {
        return id != -1 && now - seenAt <= graceTicks ? id : -1;
    }
}
