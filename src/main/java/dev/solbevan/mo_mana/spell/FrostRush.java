/*
 * Drives a frost-path dash. cast traces a path ahead of the caster, lays frost ground, plays the
 * cast sound and, when the path is long enough, records a rush in a per-world list. tick must run
 * every server tick for that world; it re-applies the push and drops a rush once its travel time
 * is up or the caster collides, mounts, dies or leaves. propel is where velocity is written and
 * synced.
 */
package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.ground.FrostPath;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.sound.SpellSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Frost path movement: the caster is pushed along a traced frost path at a force-scaled
 * speed, holding the horizontal heading of the cast. The rush ends when the path's travel
 * time is up, the caster hits a wall, mounts something, or is gone.
 */
public final class FrostRush {
    private record Rush(LivingEntity caster, Vec3 heading, FrostPath.Path path, long startTick) {
    }

    /**
     * Weak keys let a world's list go once the world is unreferenced; tick and clear also remove
     * entries directly.
     */
    private static final Map<ServerLevel, List<Rush>> ACTIVE = new WeakHashMap<>();

    private FrostRush() {
    }

    public static boolean cast(SpellContext context) {
        MoManaConfig.GroundEffects cfg = MoManaConfig.get().groundEffects;
        if (!cfg.enabled || context.caster().isPassenger()) {
            return true;
        }
        // Only the horizontal heading counts; looking straight up or down leaves almost nothing,
        // so the caster's yaw is used instead.
        Vec3 heading = new Vec3(context.direction().x, 0.0D, context.direction().z);
        if (heading.lengthSqr() < 1.0e-6D) {
            heading = Vec3.directionFromRotation(0.0F, context.caster().getYRot());
        }
        heading = heading.normalize();
        double speed = Math.min(2.5D, SpellScaling.projectileSpeed(context.force()) * 0.85D);
        double length = Math.min(cfg.maxRadius, SpellScaling.radius(context.area(), 2.4D));
        FrostPath.Path path = FrostPath.trace(context.world(), context.caster().position(),
                heading, length, 1.0D, speed, Math.min(cfg.maxCells, 768));
        GroundEffectSpawner.frostPath(context.world(), path, cfg.groundDurationTicks, context.caster());
        SpellSounds.cast(context.world(), context.caster().position(), context.composition().manipulation(),
                context.composition().tier());
        // Frost ground and sound happen even for a path under half a block, but no rush starts.
        if (path.length() < 0.5D) {
            return true;
        }
        List<Rush> rushes = ACTIVE.computeIfAbsent(context.world(), world -> new ArrayList<>());
        // A recast replaces the caster's earlier rush instead of stacking two pushes.
        rushes.removeIf(rush -> rush.caster() == context.caster());
        Rush rush = new Rush(context.caster(), heading, path, context.world().getGameTime());
        rushes.add(rush);
        // The first push is capped at the path length so a short path is not overshot.
        propel(rush, Math.min(path.speed(), path.length()));
        return true;
    }

    public static void tick(ServerLevel world) {
        List<Rush> rushes = ACTIVE.get(world);
        if (rushes == null) {
            return;
        }
        rushes.removeIf(rush -> {
            LivingEntity caster = rush.caster();
            if (caster.isRemoved() || !caster.isAlive() || caster.isSpectator() || caster.level() != world) {
                return true;
            }
            long elapsed = world.getGameTime() - rush.startTick();
            // Distance left at full speed each tick: a 6-block path at 1.5 per tick leaves 3 after
            // two ticks, so the push stays 1.5 until less than that remains.
            double remaining = rush.path().length() - elapsed * rush.path().speed();
            if (elapsed >= rush.path().travelTicks() || caster.horizontalCollision || caster.isPassenger()) {
                // A zero push stops horizontal motion but keeps vertical speed, so the caster
                // falls normally.
                propel(rush, 0.0D);
                return true;
            }
            propel(rush, Math.min(rush.path().speed(), remaining));
            return false;
        });
        if (rushes.isEmpty()) {
            ACTIVE.remove(world);
        }
    }

    private static void propel(Rush rush, double speed) {
        LivingEntity caster = rush.caster();
        caster.setDeltaMovement(rush.heading().x * speed, caster.getDeltaMovement().y, rush.heading().z * speed);
        // This flag makes the server send the new velocity to clients; players move themselves
        // client-side, so they also get a direct motion packet.
        caster.hurtMarked = true;
        if (caster instanceof ServerPlayer player) {
            MoManaNetworking.sendVanilla(player, new ClientboundSetEntityMotionPacket(player));
        }
    }

    public static void clear(ServerLevel world) {
        ACTIVE.remove(world);
    }
}
