package dev.solbevan.mo_mana.casting;

/** Implemented on every player by the player mixin. */
public interface RecastMemoryHolder {
    RecastMemory mo_mana$getRecastMemory();
}
