package dev.solbevan.mo_mana.ground;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One patch of laid ground: its cells, when it was laid and for how long, and the cloud over it.
 * A cell arrives when the spread from the centre reaches it and lasts {@code durationTicks} from
 * then; the cloud lasts {@code cloudTicks} from the start. Tick values are relative to
 * {@code startTick}.
 */
public final class GroundField {
    /** Blocks per tick the field spreads out from its centre. */
    private static final double SPREAD_PER_TICK = 1.5;
    /** How high above the floor a cloud's weather reaches. */
    private static final double CLOUD_REACH = 7.0;

    private final GroundEffectType type;
    private final BlockPos origin;
    private final Vec3 center;
    private final double radius;
    private final List<SurfaceFlood.Cell> cells;
    private final long startTick;
    private final int durationTicks;
    @Nullable
    private final CloudType cloud;
    private final int cloudTicks;
    /** The one body the field never harms. */
    @Nullable
    private final UUID spared;
    private final Map<Long, SurfaceFlood.Cell> columns = new HashMap<>();
    private final int lifeTicks;

    public GroundField(GroundEffectType type, BlockPos origin, Vec3 center, double radius,
            List<SurfaceFlood.Cell> cells, long startTick, int durationTicks, @Nullable CloudType cloud,
            int cloudTicks) {
        this(type, origin, center, radius, cells, startTick, durationTicks, cloud, cloudTicks, null);
    }

    public GroundField(GroundEffectType type, BlockPos origin, Vec3 center, double radius,
            List<SurfaceFlood.Cell> cells, long startTick, int durationTicks, @Nullable CloudType cloud,
            int cloudTicks, @Nullable UUID spared) {
        this.type = type;
        this.origin = origin;
        this.center = center;
        this.radius = radius;
        this.cells = List.copyOf(cells);
        this.startTick = startTick;
        this.durationTicks = durationTicks;
        this.cloud = cloud;
        this.cloudTicks = cloudTicks;
        this.spared = spared;
        int last = 0;
        for (SurfaceFlood.Cell cell : this.cells) {
            columns.put(SurfaceFlood.key(cell.dx(), cell.dz()), cell);
            last = Math.max(last, expiryTick(cell));
        }
        this.lifeTicks = Math.max(last, cloud == null ? 0 : cloudTicks);
    }

    public GroundEffectType type() {
        return type;
    }

    public BlockPos origin() {
        return origin;
    }

    public Vec3 center() {
        return center;
    }

    public double radius() {
        return radius;
    }

    public List<SurfaceFlood.Cell> cells() {
        return cells;
    }

    public long startTick() {
        return startTick;
    }

    public int durationTicks() {
        return durationTicks;
    }

    @Nullable
    public CloudType cloud() {
        return cloud;
    }

    public int cloudTicks() {
        return cloudTicks;
    }

    /** Ticks after the start at which the spread reaches {@code cell}. */
    public int arrivalTick(SurfaceFlood.Cell cell) {
        double dx = origin.getX() + cell.dx() + 0.5 - center.x;
        double dz = origin.getZ() + cell.dz() + 0.5 - center.z;
        return (int) (Math.sqrt(dx * dx + dz * dz) / SPREAD_PER_TICK);
    }

    /** Ticks after the start at which {@code cell} is gone. */
    public int expiryTick(SurfaceFlood.Cell cell) {
        return arrivalTick(cell) + durationTicks;
    }

    /** The cell covering the world column at x, z, or null. */
    @Nullable
    public SurfaceFlood.Cell surfaceAt(int x, int z) {
        return columns.get(SurfaceFlood.key(x - origin.getX(), z - origin.getZ()));
    }

    public boolean isExpired(long now) {
        return now - startTick >= lifeTicks;
    }

    public boolean cloudActive(long now) {
        return cloud != null && now - startTick < cloudTicks;
    }

    /** Whether {@code pos} is under the active cloud, between the floor and the cloud. */
    public boolean insideCloud(long now, Vec3 pos) {
        SurfaceFlood.Cell cell = surfaceAt(Mth.floor(pos.x), Mth.floor(pos.z));
        if (cell == null || !cloudActive(now)) {
            return false;
        }
        double floor = origin.getY() + cell.surfaceYOffset();
        return pos.y >= floor - 1.0 && pos.y <= floor + CLOUD_REACH;
    }

    /** Whether the field's live ground lies within half a block of {@code pos}. */
    public boolean covers(long now, Vec3 pos) {
        SurfaceFlood.Cell cell = surfaceAt(Mth.floor(pos.x), Mth.floor(pos.z));
        return cell != null && isLive(cell, now)
                && Math.abs(pos.y - (origin.getY() + cell.surfaceYOffset())) <= 0.5;
    }

    /** Whether the ground under {@code pos} is live now and {@code entity} is not the spared body. */
    public boolean canHarm(long gameTime, Vec3 pos, UUID entity) {
        SurfaceFlood.Cell cell = surfaceAt(Mth.floor(pos.x), Mth.floor(pos.z));
        return cell != null && isLive(cell, gameTime) && !entity.equals(spared);
    }

    private boolean isLive(SurfaceFlood.Cell cell, long now) {
        long age = now - startTick;
        return age >= arrivalTick(cell) && age < expiryTick(cell);
    }
}
