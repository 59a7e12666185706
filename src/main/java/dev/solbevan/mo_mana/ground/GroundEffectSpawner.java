package dev.solbevan.mo_mana.ground;

import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Lays ground fields on the floor under spell impacts. */
public final class GroundEffectSpawner {
    /** Blocks below an impact searched for the floor. */
    private static final int FLOOR_REACH = 6;

    private GroundEffectSpawner() {
    }

    public static void ground(ServerLevel level, Vec3 center, double radius, int ticks, GroundEffectType type) {
        ground(level, center, radius, ticks, type, null);
    }

    /** Floods the floor around {@code center} with {@code type}; the field never harms {@code spare}. */
    public static void ground(ServerLevel level, Vec3 center, double radius, int ticks, GroundEffectType type,
            @Nullable Entity spare) {
        BlockPos origin = floorUnder(level, center);
        if (origin != null) {
            add(level, type, origin, center, flood(level, origin, radius), ticks, null, 0, spare);
        }
    }

    /** A cloud over the floor for {@code cloudTicks}, laying its own ground for {@code groundTicks}. */
    public static void cloud(ServerLevel level, Vec3 center, double radius, int cloudTicks, int groundTicks,
            CloudType cloud) {
        BlockPos origin = floorUnder(level, center);
        if (origin != null) {
            add(level, cloud.ground(), origin, center, flood(level, origin, radius), groundTicks, cloud, cloudTicks, null);
        }
    }

    /** Charges the wet ground and open water within {@code radius}; dry floor is left alone. */
    public static void energize(ServerLevel level, Vec3 center, double radius, int ticks) {
        BlockPos origin = floorUnder(level, center);
        if (origin == null) {
            return;
        }
        List<SurfaceFlood.Cell> wet = new ArrayList<>();
        for (SurfaceFlood.Cell cell : flood(level, origin, radius)) {
            BlockPos at = origin.offset(cell.dx(), (int) cell.surfaceYOffset(), cell.dz());
            GroundEffectType laid = GroundEffects.typeAt(level, new Vec3(at.getX() + 0.5, at.getY(), at.getZ() + 0.5));
            if ((laid != null && laid.isWater()) || level.getBlockState(at.below()).liquid()) {
                wet.add(cell);
            }
        }
        add(level, GroundEffectType.DESTABILIZED, origin, center, wet, ticks, null, 0, null);
    }

    /** Freezes a traced path; the caster is its spared body. */
    public static void frostPath(ServerLevel level, FrostPath.Path path, int durationTicks, @Nullable Entity caster) {
        add(level, GroundEffectType.FROZEN, path.origin(), path.start(), path.cells(), durationTicks, null, 0, caster);
    }

    @Nullable
    private static BlockPos floorUnder(ServerLevel level, Vec3 center) {
        return SurfaceFlood.standing(level, Mth.floor(center.x), Mth.floor(center.y), Mth.floor(center.z), 1, FLOOR_REACH);
    }

    private static List<SurfaceFlood.Cell> flood(ServerLevel level, BlockPos origin, double radius) {
        MoManaConfig.GroundEffects cfg = MoManaConfig.get().groundEffects;
        return SurfaceFlood.flood(level, origin, Math.min(radius, cfg.maxRadius), cfg.maxCells);
    }

    private static void add(ServerLevel level, GroundEffectType type, BlockPos origin, Vec3 center,
            List<SurfaceFlood.Cell> cells, int ticks, @Nullable CloudType cloud, int cloudTicks, @Nullable Entity spare) {
        if (cells.isEmpty() || Math.max(ticks, cloudTicks) <= 0 || !MoManaConfig.get().groundEffects.enabled) {
            return;
        }
        // The field sits at floor height, where the tickers look for bodies standing on it.
        Vec3 at = new Vec3(center.x, origin.getY(), center.z);
        double radius = 0.0;
        // Out to the far corner of the farthest cell.
        for (SurfaceFlood.Cell cell : cells) {
            radius = Math.max(radius, Math.hypot(origin.getX() + cell.dx() + 0.5 - at.x, origin.getZ() + cell.dz() + 0.5 - at.z) + 0.75);
        }
        GroundEffects.add(level, new GroundField(type, origin, at, radius, cells, level.getGameTime(), ticks, cloud,
                cloudTicks, spare == null ? null : spare.getUUID()));
    }
}
