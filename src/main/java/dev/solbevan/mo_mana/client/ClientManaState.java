package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.ManaSyncS2CPayload;

/** The local player's mana pool, as last sent by the server. */
public final class ClientManaState {
    private static ManaSyncS2CPayload current = new ManaSyncS2CPayload(0.0, 0.0, 0.0, 0.0, 1.0, false);

    private ClientManaState() {
    }

    public static void update(ManaSyncS2CPayload payload) {
        current = payload;
    }

    public static ManaSyncS2CPayload get() {
        return current;
    }

    /** The committed mana each tier needs, as the server works it out. */
    public static TierThresholds thresholds() {
        return TierThresholds.of(current.maxMana(), current.manaEfficiency());
    }
}
