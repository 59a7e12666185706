package dev.solbevan.mo_mana.casting;

/** Implemented on every player by the player mixin. */
public interface HeldSpellHolder {
    HeldSpell mo_mana$getHeldSpell();
}
