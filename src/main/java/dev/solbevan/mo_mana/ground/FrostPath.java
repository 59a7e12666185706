package dev.solbevan.mo_mana.ground;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** A straight strip of floor ahead of a body, ending at a wall or a drop. */
public final class FrostPath {
    /** Blocks between samples along the heading. */
    private static final double STEP = 0.5;

    /**
     * The traced strip: its cells (offsets from {@code origin}), the distance it runs from
     * {@code start}, and the speed it is travelled at.
     */
    public record Path(BlockPos origin, Vec3 start, List<SurfaceFlood.Cell> cells, double length, double speed) {
        /** Ticks it takes to travel the path. */
        public int travelTicks() {
            return speed <= 0.0 ? 0 : Mth.ceil(length / speed);
        }
    }

    private FrostPath() {
    }

    /**
     * Follows the floor from {@code start} along {@code heading} (horizontal, normalised) for up to
     * {@code length} blocks, covering the columns {@code width} to either side.
     */
    public static Path trace(ServerLevel level, Vec3 start, Vec3 heading, double length, double width,
            double speed, int maxCells) {
        BlockPos origin = SurfaceFlood.standing(level, Mth.floor(start.x), Mth.floor(start.y), Mth.floor(start.z), 1, 3);
        if (origin == null) {
            return new Path(BlockPos.containing(start), start, List.of(), 0.0, speed);
        }
        Vec3 side = new Vec3(-heading.z, 0.0, heading.x);
        List<SurfaceFlood.Cell> cells = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        int y = origin.getY();
        double travelled = 0.0;
        for (double d = 0.0; d <= length && cells.size() < maxCells; d += STEP) {
            Vec3 at = start.add(heading.scale(d));
            BlockPos spot = SurfaceFlood.standing(level, Mth.floor(at.x), y, Mth.floor(at.z), 1, 2);
            if (spot == null) {
                break;
            }
            y = spot.getY();
            travelled = d;
            for (int lane = -1; lane <= 1 && cells.size() < maxCells; lane++) {
                Vec3 column = at.add(side.scale(lane * width));
                int dx = Mth.floor(column.x) - origin.getX();
                int dz = Mth.floor(column.z) - origin.getZ();
                BlockPos floor = lane == 0 ? spot
                        : SurfaceFlood.standing(level, origin.getX() + dx, y, origin.getZ() + dz, 1, 2);
                if (floor != null && seen.add(SurfaceFlood.key(dx, dz))) {
                    cells.add(new SurfaceFlood.Cell(dx, dz, floor.getY() - origin.getY()));
                }
            }
        }
        return new Path(origin, start, cells, travelled, speed);
    }
}
