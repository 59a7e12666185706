package dev.solbevan.mo_mana.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The players who should see something happen. */
public final class Watchers {
    /** Blocks within which players are taken to track an entity. */
    private static final double TRACKING_RANGE = 64.0;

    private Watchers() {
    }

    /** Players near {@code entity} in its level, never the entity itself. */
    public static Iterable<ServerPlayer> tracking(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return List.of();
        List<ServerPlayer> watchers = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player != entity && player.distanceToSqr(entity) <= TRACKING_RANGE * TRACKING_RANGE) {
                watchers.add(player);
            }
        }
        return watchers;
    }

    /** Players in {@code level} within {@code range} blocks of {@code at}. */
    public static Iterable<ServerPlayer> around(ServerLevel level, Vec3 at, double range) {
        List<ServerPlayer> watchers = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(at) <= range * range) {
                watchers.add(player);
            }
        }
        return watchers;
    }
}
