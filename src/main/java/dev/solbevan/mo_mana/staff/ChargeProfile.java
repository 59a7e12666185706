package dev.solbevan.mo_mana.staff;

/** How a staff spell uses the held charge. */
public enum ChargeProfile {
    /** Charges for a fixed wind-up, then fires once. */
    WIND_UP,
    /** Grows while held; the release fires it at the size reached. */
    GROWING,
    /** Pulses while held, paying mana per pulse. */
    CHANNEL
}
