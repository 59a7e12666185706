package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.network.ManaburnS2CPayload;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Client mirror of the Manaburn timers the server announces. */
public final class ClientManaburn {
    /** Entity id to the game time its Manaburn lifts at. */
    private static final Map<Integer, Long> UNTIL = new HashMap<>();

    private ClientManaburn() {
    }

    public static void accept(ManaburnS2CPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return;
        }
        long now = client.level.getGameTime();
        // Drop expired entries before adding the new one.
        UNTIL.values().removeIf(until -> until <= now);
        // A new announcement replaces the entity's earlier timer, even with a shorter one.
        UNTIL.put(payload.entityId(), now + payload.ticks());
    }

    public static boolean burning(Entity entity) {
        Long until = UNTIL.get(entity.getId());
        return until != null && entity.level().getGameTime() < until;
    }

    public static void clear() {
        UNTIL.clear();
    }
}
