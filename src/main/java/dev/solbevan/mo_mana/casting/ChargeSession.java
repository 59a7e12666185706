package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.staff.StaffSpell;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side state for one charging spell: its kind, start tick, target and pulse count.
 */
public final class ChargeSession {

    /** Target entity id meaning no entity is targeted. */
    public static final int NO_TARGET = -1;

    /** How the charge was initiated. */
    public enum Kind {
        HELD,
        STAFF,
        STAFF_SPELL
    }

    private final Kind kind;
    private final long startTick;
    /** Staff sessions only: the addressed rune. */
    private final @Nullable RuneDefinition staffRune;
    /** {@link Kind#STAFF_SPELL} sessions only: the spell to cast. */
    private final @Nullable StaffSpell spell;

    private boolean released;
    /** Targeted entity id or {@link #NO_TARGET}, and the aimed-at position. */
    private int targetEntityId = NO_TARGET;
    private @Nullable Vec3 targetPosition;

    private int pulses;
    /**
     * No real tick equals this value, so the first pulseDue call is never blocked by the same-tick
     * check.
     */
    private long lastPulseTick = Long.MIN_VALUE;

    public ChargeSession(Kind kind, long startTick, @Nullable RuneDefinition staffRune) {
        this(kind, startTick, staffRune, null);
    }

    public ChargeSession(Kind kind, long startTick, @Nullable RuneDefinition staffRune, @Nullable StaffSpell spell) {
        this.kind = kind;
        this.startTick = startTick;
        this.staffRune = staffRune;
        this.spell = spell;
    }

    public Kind kind() {
        return this.kind;
    }

    public long startTick() {
        return this.startTick;
    }

    public @Nullable RuneDefinition staffRune() {
        return this.staffRune;
    }

    public @Nullable StaffSpell spell() {
        return this.spell;
    }

    /** Ticks held so far, clamped to the int range. */
    public int heldTicks(long now) {
        // A clock earlier than startTick yields 0 rather than a negative count. Very long holds
        // saturate at Integer.MAX_VALUE.
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, now - this.startTick));
    }

    public boolean isReleased() {
        return this.released;
    }

    public int targetEntityId() {
        return this.targetEntityId;
    }

    public @Nullable Vec3 targetPosition() {
        return this.targetPosition;
    }

    /** Mark the hold released and record the target; ignored if already released. */
    public void release(int targetEntityId, @Nullable Vec3 targetPosition) {
        if (this.released) {
            return;
        }
        this.released = true;
        this.targetEntityId = targetEntityId;
        this.targetPosition = targetPosition;
    }

    /** Track the live target while held; ignored once released. */
    public void aim(int targetEntityId, @Nullable Vec3 targetPosition) {
        if (this.released) {
            return;
        }
        this.targetEntityId = targetEntityId;
        this.targetPosition = targetPosition;
    }

    /** True when a new pulse is due this tick (first pulse always immediate). */
    public boolean pulseDue(long now, int pulseTicks) {
        // Allows at most one pulse per tick. This relies on markPulse recording lastPulseTick.
        if (now == this.lastPulseTick) {
            return false;
        }
        // The first pulse fires at once, even if the session is already released.
        if (this.pulses == 0) {
            return true;
        }
        if (this.released) {
            // No further pulses once released.
            return false;
        }
        // Later pulses land on multiples of the interval counted from startTick, not from the
        // first pulse. With pulseTicks 5 and a first pulse at held tick 3, the next fires at 5.
        // Zero or negative intervals count as 1.
        return heldTicks(now) % Math.max(1, pulseTicks) == 0;
    }

    public int markPulse(long now) {
        this.lastPulseTick = now;
        // Returns the index of this pulse, starting at 0 for the first one.
        return this.pulses++;
    }

    public int pulses() {
        return this.pulses;
    }

    /** True once the minimum charge time has elapsed. */
    public boolean isReady(long now, int chargeTicks) {
        // Zero or negative charge times count as 1, so a session is never ready on its start tick.
        return (now - this.startTick) >= Math.max(1, chargeTicks);
    }

    /** True when a released cast is charged enough to fire. */
    public boolean shouldFire(long now, int chargeTicks) {
        // Both conditions are required. An early release waits until the charge time has elapsed,
        // and readiness alone never fires.
        return this.released && isReady(now, chargeTicks);
    }
}
