/*
 * Keeps the ids of entities whose tattoo glow the server last reported visible. Each payload adds
 * or removes one id, and renderers ask about membership.
 */
package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.network.TattooGlowS2CPayload;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Which entities show their tattoo glow, by entity id. */
public final class ClientTattooGlow {
    /**
     * A concurrent key set, so the id set can be updated and queried from different threads.
     */
    private static final Set<Integer> MARKED = ConcurrentHashMap.newKeySet();

    private ClientTattooGlow() {
    }

    public static void accept(TattooGlowS2CPayload payload) {
        if (payload.glowVisible()) {
            MARKED.add(payload.entityId());
        } else {
            MARKED.remove(payload.entityId());
        }
    }

    public static boolean isMarked(int entityId) {
        return MARKED.contains(entityId);
    }

    public static void clear() {
        MARKED.clear();
    }
}
