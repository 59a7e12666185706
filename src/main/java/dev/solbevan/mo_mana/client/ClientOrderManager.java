package dev.solbevan.mo_mana.client;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.entity.ConjuredEntity;
import dev.solbevan.mo_mana.entity.SummonCommand;
import dev.solbevan.mo_mana.network.OrderSummonC2SPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.EntityHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The order gesture: a summon (or all of them) is picked, then a command, then, for a command that
 * needs one, a focus target under the crosshair.
 */
public final class ClientOrderManager {
    public enum Stage { IDLE, SELECTING_COMMAND, SELECTING_FOCUS }

    private static Stage stage = Stage.IDLE;
    private static int summonId = -1;
    private static boolean allSummons;
    @Nullable
    private static SummonCommand command;

    private ClientOrderManager() {
    }

    public static Stage stage() {
        return stage;
    }

    public static boolean isOrdering() {
        return stage != Stage.IDLE;
    }

    /** The player's own living summon under the crosshair, or null. */
    @Nullable
    public static ConjuredEntity hoveredSummon() {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.hitResult instanceof EntityHitResult hit
                && hit.getEntity() instanceof ConjuredEntity summon && summon.isAlive()
                && summon.isSummonerUuid(client.player.getUUID())) {
            return summon;
        }
        return null;
    }

    /** Starts ordering this summon, or every summon of the player when {@code all}. */
    public static void begin(ConjuredEntity summon, boolean all) {
        summonId = summon.getId();
        allSummons = all;
        stage = Stage.SELECTING_COMMAND;
    }

    /** Gives the command at once, or waits for a focus target when it needs one. */
    public static void choose(SummonCommand chosen) {
        if (stage != Stage.SELECTING_COMMAND) {
            return;
        }
        if (chosen.needsTarget()) {
            command = chosen;
            stage = Stage.SELECTING_FOCUS;
        } else {
            send(chosen, -1);
        }
    }

    /** Picks the entity under the crosshair (or none, which the server refuses) as the focus. */
    public static void selectFocus() {
        if (stage != Stage.SELECTING_FOCUS || command == null) {
            return;
        }
        int target = Minecraft.getInstance().hitResult instanceof EntityHitResult hit ? hit.getEntity().getId() : -1;
        send(command, target);
    }

    private static void send(SummonCommand chosen, int targetId) {
        NetworkManager.sendToServer(new OrderSummonC2SPayload(summonId, chosen.ordinal(), targetId, allSummons));
        reset();
    }

    public static void reset() {
        stage = Stage.IDLE;
        summonId = -1;
        allSummons = false;
        command = null;
    }
}
