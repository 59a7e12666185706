/*
 * Keeps a concurrent map from entity id to the latest casting pose the server replicated. accept
 * fills it from payloads, and isCharging, isWindingUp and all read it. accept turns the raw stage
 * and tier ordinals into enum constants, stores only active poses and removes the rest, and
 * signals ChargeAudio when an entity's charging state changes. isWindingUp adds two other sources:
 * a wizard's replicated composition stage and the local player's own ClientCharge timing.
 */
package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.entity.WizardEntity;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.CastingPoseS2CPayload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/** Client registry of replicated casting poses, keyed by entity id. */
public final class ClientCastingPoses {
    private static final Map<Integer, CastingPose> POSES = new ConcurrentHashMap<>();

    private ClientCastingPoses() {
    }

    public static void accept(CastingPoseS2CPayload payload) {
        CastStage[] stages = CastStage.values();
        ManipulationTier[] tiers = ManipulationTier.values();
        // An out-of-range ordinal is clamped instead of throwing: a negative stage becomes the
        // first constant and anything past the end becomes the last.
        CastingPose pose = new CastingPose(
                stages[Math.max(0, Math.min(payload.stage(), stages.length - 1))],
                payload.holding(),
                payload.rune(),
                tiers[Math.max(0, Math.min(payload.tier(), tiers.length - 1))],
                payload.seed(),
                payload.charging()
        );
        CastingPose before;
        // An inactive pose deletes the entry, so the map only ever holds active poses; either
        // branch yields the previous pose for the charging comparison.
        if (pose.active()) {
            before = POSES.put(payload.playerId(), pose);
        } else {
            before = POSES.remove(payload.playerId());
        }
        // Notify the wind-up audio only when the charging state flips.
        boolean was = before != null && before.charging();
        // A missing previous entry counts as not charging. For example, a first inactive payload
        // for an unknown id removes nothing, compares false with false and stays silent.
        if (pose.charging() != was) {
            ChargeAudio.windUpChanged(payload.playerId(), pose.charging(), pose.rune());
        }
    }

    public static boolean isCharging(int entityId) {
        CastingPose pose = POSES.get(entityId);
        return pose != null && pose.charging();
    }

    /** Whether the entity is charging, is a wizard mid-composition, or is the locally winding player. */
    public static boolean isWindingUp(int entityId) {
        if (isCharging(entityId)) {
            return true;
        }
        CastingPose pose = POSES.get(entityId);
        ClientLevel world = Minecraft.getInstance().level;
        // The wizard case needs a loaded level that still has the entity, so an active stage for a
        // non-wizard entity only counts through the charging flag.
        if (pose != null && pose.stage().isActive()
                && world != null && world.getEntity(entityId) instanceof WizardEntity) {
            return true;
        }
        // The local player's own wind-up is known before the server replicates it.
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.getId() == entityId && ClientCharge.winding();
    }

    /**
     * Hands out the live map itself, so callers see later puts and removes; its iterators do not
     * throw if accept runs during iteration.
     */
    public static Map<Integer, CastingPose> all() {
        return POSES;
    }

    public static void clear() {
        POSES.clear();
    }
}
