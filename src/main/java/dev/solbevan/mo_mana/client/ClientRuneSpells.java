package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.RuneSpellS2CPayload;
import dev.solbevan.mo_mana.runespell.RuneKind;
import dev.solbevan.mo_mana.runespell.RuneSpell;
import dev.solbevan.mo_mana.runespell.RuneSpells;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Client mirror of {@link RuneSpells}. Each tick it drops expired runes, re-anchors the
 * rest and drives the Vortex sink: bodies caught by a Vortex are lowered into the ground
 * ({@link #sinkOf} reports how far).
 */
public final class ClientRuneSpells {
    /** id → [sink, prevSink]. */
    private static final Map<Integer, float[]> SINK = new HashMap<>();

    private ClientRuneSpells() {}

    /**
     * Placement and removal both need the client level; a payload that arrives while no level is
     * loaded is dropped.
     */
    public static void accept(RuneSpellS2CPayload payload) {
        ClientLevel world = Minecraft.getInstance().level;
        if (world == null) {
            return;
        }
        if (payload.placed()) {
            RuneSpells.add(world, payload.toRune());
        } else {
            RuneSpells.remove(world, payload.id());
        }
    }

    public static void tick(ClientLevel world) {
        long now = world.getGameTime();
        boolean vortex = false;
        for (RuneSpell rune : RuneSpells.snapshot(world)) {
            // A rune gets one tick of grace past its end tick before local expiry: an end tick of
            // 100 is removed at tick 102.
            if (now > rune.endTick() + 1L) {
                // Expire locally in case the server's removal never arrived.
                RuneSpells.remove(world, rune.id());
                continue;
            }
            RuneSpells.updateAnchor(world, rune);
            vortex |= rune.kind() == RuneKind.VORTEX;
        }
        tickSink(world, vortex);
    }

    /**
     * Settle every body inside a Vortex a little deeper each tick, up to the configured
     * depth, and let it rise back out once it is no longer inside. Does nothing while no
     * vortex stands and nothing is still sinking.
     */
    private static void tickSink(ClientLevel world, boolean anyVortex) {
        if (!anyVortex && SINK.isEmpty()) {
            return;
        }
        float depth = (float) MoManaConfig.get().runeStrokes.vortexSinkDepth;
        // Keyed by entity id, so a body caught by several overlapping vortexes is counted once and
        // sinks at the single rate.
        Map<Integer, Boolean> inside = new HashMap<>();
        if (anyVortex) {
            for (RuneSpell rune : RuneSpells.snapshot(world)) {
                if (rune.kind() != RuneKind.VORTEX) {
                    continue;
                }
                Vec3 c = rune.center();
                double r = rune.radius();
                // Search box reaches a block below and three above the rune's centre.
                AABB box = new AABB(c.x - r, c.y - 1.0, c.z - r, c.x + r, c.y + 3.0, c.z + r);
                // Skip bodies on the owner's side.
                for (LivingEntity body
                        : world.getEntitiesOfClass(LivingEntity.class, box, b -> rune.contains(b)
                                && !rune.isOwnersSide(b))) {
                    inside.put(body.getId(), Boolean.TRUE);
                }
            }
        }
        // A newly caught body starts at zero depth for both the current and the previous tick.
        for (Integer id : inside.keySet()) {
            SINK.computeIfAbsent(id, k -> new float[2]);
        }
        Iterator<Map.Entry<Integer, float[]>> entries = SINK.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, float[]> entry = entries.next();
            float[] sink = entry.getValue();
            sink[1] = sink[0];
            // Sinking takes 30 ticks to reach full depth, and rising takes 8 ticks to clear it. At
            // a depth of 1.5 that is +0.05 or -0.1875 per tick, clamped to [0, depth].
            sink[0] = inside.containsKey(entry.getKey())
                    ? Math.min(depth, sink[0] + depth / 30.0F)
                    : Math.max(0.0F, sink[0] - depth / 8.0F);
            // An entry stays until the previous depth is also zero, so the last frame that
            // interpolates back up to the surface is still drawn.
            if (sink[0] <= 0.0F && sink[1] <= 0.0F) {
                entries.remove();
            }
        }
    }

    /** Interpolated sink depth of {@code body} for this frame; 0 when it is not sinking. */
    public static float sinkOf(LivingEntity body, float tickDelta) {
        // Quick exit for the usual case, where nothing is sinking.
        if (SINK.isEmpty()) {
            return 0.0F;
        }
        float[] sink = SINK.get(body.getId());
        // Blends from last tick's depth to this tick's by the frame fraction.
        return sink == null ? 0.0F : Mth.lerp(tickDelta, sink[1], sink[0]);
    }

    /**
     * The sink table is emptied even when no level is given, since it is not stored per level.
     */
    public static void clear(ClientLevel world) {
        SINK.clear();
        if (world != null) {
            RuneSpells.clear(world);
        }
    }
}
