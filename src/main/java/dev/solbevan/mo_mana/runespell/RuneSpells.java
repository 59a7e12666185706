package dev.solbevan.mo_mana.runespell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Per-world registry of placed runes, keyed weakly so the lists vanish with their world.
 *
 * <p>The class also carries the small geometry helpers runes share: moving a bound rune onto
 * the ground below its host, and constraining movement so a prison never lets a held body
 * move beyond its wall.
 */
public final class RuneSpells {
    /**
     * Map access is serialized by the wrapper, but each per-world list is a plain ArrayList. Every
     * read or write of a list must lock on that list, as snapshot, add, remove and clear do.
     */
    private static final Map<Level, List<RuneSpell>> RUNES =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** How far inside the wall a prisoner's movement is cut off. */
    private static final double WALL_MARGIN = 0.3;

    private RuneSpells() {}

    /** All runes in a world, creating the list on first use. */
    public static List<RuneSpell> of(Level world) {
        // The synchronized wrapper makes computeIfAbsent atomic, so concurrent first calls for a
        // world all get the same list. Callers still have to lock on it themselves.
        return RUNES.computeIfAbsent(world, w -> new ArrayList<>());
    }

    /** A copy of a world's runes, safe to iterate while the underlying registry changes. */
    public static List<RuneSpell> snapshot(Level world) {
        List<RuneSpell> runes = RUNES.get(world);
        if (runes == null || runes.isEmpty()) {
            return List.of();
        }
        // Copy under the list's own lock so a concurrent add or remove cannot interleave with the
        // copy.
        synchronized (runes) {
            return new ArrayList<>(runes);
        }
    }

    /** Register a newly placed rune. */
    public static void add(Level world, RuneSpell rune) {
        List<RuneSpell> runes = of(world);
        synchronized (runes) {
            runes.add(rune);
        }
    }

    /** Remove a rune by id, returning it (null when already gone). */
    @Nullable
    public static RuneSpell remove(Level world, int id) {
        List<RuneSpell> runes = RUNES.get(world);
        if (runes == null) {
            return null;
        }
        synchronized (runes) {
            for (int i = 0; i < runes.size(); i++) {
                if (runes.get(i).id() == id) {
                    // Only the first rune with this id is removed, so ids are expected to be
                    // unique within a world.
                    return runes.remove(i);
                }
            }
            return null;
        }
    }

    public static void clear(Level world) {
        List<RuneSpell> runes = RUNES.get(world);
        if (runes != null) {
            synchronized (runes) {
                runes.clear();
            }
        }
    }

    /**
     * Move a bound rune to its host's ground position, or detach it when the host is gone or
     * the rune no longer follows it.
     */
    public static void updateAnchor(Level world, RuneSpell rune) {
        if (rune.hostId() < 0) {
            return;
        }
        long gameTime = world.getGameTime();
        Entity host = world.getEntity(rune.hostId());
        if (host == null || host.isRemoved() || !host.isAlive()) {
            rune.detach();
            return;
        }
        Vec3 ground = groundBelow(world, host.position(), 6.0D);
        rune.moveTo(new Vec3(
                host.getX(),
                ground != null ? ground.y : rune.center().y,
                host.getZ()));
        if (!rune.following(gameTime)) {
            rune.detach();
        }
    }

    /** First solid surface beneath {@code from}, within a drop of {@code maxDrop} blocks. */
    @Nullable
    public static Vec3 groundBelow(Level world, Vec3 from, double maxDrop) {
        // Starting half a block up lets a host standing exactly on a surface still hit the block
        // it stands on.
        Vec3 start = from.add(0.0D, 0.5D, 0.0D);
        Vec3 end = from.subtract(0.0D, maxDrop, 0.0D);
        BlockHitResult hit = world.clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                CollisionContext.empty()));
        return hit.getType() == HitResult.Type.MISS ? null : hit.getLocation();
    }

    /**
     * Constrain a body's intended movement against every prison rune that contains it and is
     * not on its owner's side: the horizontal part of the movement is cut so the body does not
     * move further out past the wall. Only living, non-spectator bodies are held; with no runes
     * in the world the movement is returned untouched.
     */
    public static Vec3 constrainMove(Entity body, Vec3 movement) {
        List<RuneSpell> runes = RUNES.get(body.level());
        // These cheap checks come before the snapshot so worlds without runes never pay for a
        // copy.
        if (runes == null || runes.isEmpty() || !(body instanceof LivingEntity) || body.isSpectator()) {
            return movement;
        }
        Vec3 result = movement;
        for (RuneSpell rune : snapshot(body.level())) {
            if (rune.kind() != RuneKind.PRISON || !rune.contains(body) || rune.isOwnersSide(body)) {
                continue;
            }
            // Each prison constrains the movement already cut by earlier ones, so overlapping
            // prisons compound.
            result = holdIn(rune, body.position(), result);
        }
        return result;
    }

    private static Vec3 holdIn(RuneSpell rune, Vec3 pos, Vec3 movement) {
        Vec3 c = rune.center();
        // The 0.1 floor keeps the limit positive for radii of 0.4 or less. Since next > limit > 0
        // below, the division by next is always safe.
        double limit = Math.max(0.1D, rune.radius() - WALL_MARGIN);
        double nx = pos.x + movement.x - c.x;
        double nz = pos.z + movement.z - c.z;
        double next = Math.sqrt(nx * nx + nz * nz);
        if (next <= limit) {
            return movement;
        }
        double cx = pos.x - c.x;
        double cz = pos.z - c.z;
        double current = Math.sqrt(cx * cx + cz * cz);
        if (next <= current) {
            // Not moving further out than where the body already stands.
            return movement;
        }
        // A body already past the limit is held at its current distance rather than pulled inward.
        // Example: centre at the origin, radius 5, limit 4.7, body at x 4.5 moving +0.5. Then next
        // is 5.0, edge 4.7, scale 0.94, and the returned x movement is 0.2.
        double edge = Math.max(limit, current);
        double scale = edge / next;
        // Vertical movement passes through unchanged, so a prisoner can still fall or jump.
        return new Vec3(c.x + nx * scale - pos.x, movement.y, c.z + nz * scale - pos.z);
    }
}
