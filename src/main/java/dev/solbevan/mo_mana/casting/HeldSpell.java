package dev.solbevan.mo_mana.casting;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.Nullable;

/** A player's prepared spells: the one in the drawing hand, then up to five queued behind it. */
public final class HeldSpell {
    /** How many spells may wait behind the hand. */
    public static final int QUEUE_CAPACITY = 5;

    private final Deque<PreparedSpell> spells = new ArrayDeque<>();

    /** The spell in the drawing hand, or null. */
    @Nullable
    public PreparedSpell get() {
        return spells.peekFirst();
    }

    /** Puts a spell into the drawing hand, replacing what was there. */
    public void set(PreparedSpell spell) {
        spells.pollFirst();
        spells.addFirst(spell);
    }

    /** Queues a spell at the back; into the hand when nothing is held. */
    public void enqueue(PreparedSpell spell) {
        spells.addLast(spell);
    }

    /** Consumes the hand's spell, moving the next one up. Returns whether one was consumed. */
    public boolean advance() {
        return spells.pollFirst() != null;
    }

    /** Drops every spell. Returns whether anything was held. */
    public boolean clear() {
        boolean any = !spells.isEmpty();
        spells.clear();
        return any;
    }

    public boolean isPresent() {
        return !spells.isEmpty();
    }

    /** The spells waiting behind the hand. */
    public int queuedCount() {
        return Math.max(0, spells.size() - 1);
    }

    public boolean canQueue() {
        return queuedCount() < QUEUE_CAPACITY;
    }

    /**
     * Disperses every spell held for {@code lifetimeTicks} or longer; a lifetime of zero or less
     * keeps them. Returns whether any dispersed.
     */
    public boolean expire(long gameTime, int lifetimeTicks) {
        return lifetimeTicks > 0 && spells.removeIf(spell -> gameTime - spell.preparedTick() >= lifetimeTicks);
    }

    public void copyFrom(HeldSpell other) {
        spells.clear();
        spells.addAll(other.spells);
    }
}
