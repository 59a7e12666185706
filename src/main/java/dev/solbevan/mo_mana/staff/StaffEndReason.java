package dev.solbevan.mo_mana.staff;

/** Why a staff cast ended. */
public enum StaffEndReason {
    /** The caster let go. */
    RELEASED,
    /** The spell ran its course. */
    COMPLETED,
    /** A pulse could not be paid. */
    OUT_OF_MANA,
    /** The spell lost its target. */
    LOST_SIGHT,
    /** The cast stopped being valid: death, a swapped staff, a quit or a server stop. */
    INVALIDATED
}
