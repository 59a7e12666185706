package dev.solbevan.mo_mana.ground;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.network.GroundEffectS2CPayload;
import dev.solbevan.mo_mana.network.Watchers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The ground fields of each level, on the server and, mirrored from its packets, on the client.
 * Each level's list is synchronized and is its own lock; later fields lie over earlier ones.
 */
public final class GroundEffects {
    /** Blocks beyond a field's radius within which players are sent it. */
    private static final double SEND_RANGE = 96.0;

    /** Server and client levels live on different threads, so the map is synchronized too. */
    private static final Map<Level, List<GroundField>> FIELDS = Collections.synchronizedMap(new WeakHashMap<>());

    private GroundEffects() {
    }

    public static List<GroundField> fields(Level level) {
        return FIELDS.computeIfAbsent(level, key -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Adds a field; on the server it is also sent to the players around it. */
    public static void add(Level level, GroundField field) {
        fields(level).add(field);
        if (level instanceof ServerLevel server) {
            GroundEffectS2CPayload payload = new GroundEffectS2CPayload(field.type(), field.origin(),
                    field.center(), field.radius(), field.cells(), field.durationTicks(), field.cloud(),
                    field.cloudTicks());
            for (ServerPlayer player : Watchers.around(server, field.center(), SEND_RANGE + field.radius())) {
                NetworkManager.sendToPlayer(player, payload);
            }
        }
    }

    /** Drops the fields that are over. */
    public static void tick(Level level) {
        List<GroundField> fields = FIELDS.get(level);
        if (fields != null) {
            long now = level.getGameTime();
            fields.removeIf(field -> field.isExpired(now));
        }
    }

    public static void clear(Level level) {
        FIELDS.remove(level);
    }

    /** The ground under the entity's feet, or null. */
    @Nullable
    public static GroundEffectType under(Entity entity) {
        return typeAt(entity.level(), entity.position());
    }

    /** The type of the newest live field whose floor lies within half a block of {@code pos}, or null. */
    @Nullable
    public static GroundEffectType typeAt(Level level, Vec3 pos) {
        List<GroundField> fields = FIELDS.get(level);
        if (fields == null) {
            return null;
        }
        long now = level.getGameTime();
        synchronized (fields) {
            for (int i = fields.size() - 1; i >= 0; i--) {
                if (fields.get(i).covers(now, pos)) {
                    return fields.get(i).type();
                }
            }
        }
        return null;
    }
}
