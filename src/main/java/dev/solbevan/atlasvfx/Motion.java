package dev.solbevan.atlasvfx;

/** How a mote moves: anchored ones gather in or orbit; free ones are emitted, burst out or fall. */
public enum Motion {
    EMIT, GATHER, ORBIT, BURST, FALL
}
