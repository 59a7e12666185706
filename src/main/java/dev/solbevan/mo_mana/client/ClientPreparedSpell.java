package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.network.PreparedSpellS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import org.jetbrains.annotations.Nullable;

/** The spell in the local player's hand, as last sent by the server. */
public final class ClientPreparedSpell {
    private static PreparedSpellS2CPayload current = PreparedSpellS2CPayload.EMPTY;

    private ClientPreparedSpell() {
    }

    public static void update(PreparedSpellS2CPayload payload) {
        current = payload;
    }

    /** The whole last payload, for the HUD readout. */
    public static PreparedSpellS2CPayload get() {
        return current;
    }

    public static boolean isPresent() {
        return current.rune() != null;
    }

    /** Spells waiting behind the held one. */
    public static int queuedCount() {
        return current.queuedCount();
    }

    /** The held rune, or null when none is held or its id is unknown here. */
    @Nullable
    public static RuneDefinition rune() {
        return current.rune() == null ? null : RuneDefinitionRegistry.get(current.rune());
    }
}
