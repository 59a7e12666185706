package dev.solbevan.mo_mana.ground;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Spreads over the floor from a standing spot the way water would: column to neighbouring column,
 * one block up or two down at most, out to a radius.
 */
public final class SurfaceFlood {
    /** A covered column: its offset from the origin and its floor's height above the origin's. */
    public record Cell(int dx, int dz, double surfaceYOffset) {
    }

    private static final int[][] STEPS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    private SurfaceFlood() {
    }

    /** Cells reachable from {@code origin} (a standing spot) within {@code radius}, nearest first. */
    public static List<Cell> flood(Level level, BlockPos origin, double radius, int maxCells) {
        List<Cell> cells = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        ArrayDeque<int[]> open = new ArrayDeque<>();
        open.add(new int[] {0, 0, origin.getY()});
        seen.add(key(0, 0));
        double radiusSq = radius * radius;
        while (!open.isEmpty() && cells.size() < maxCells) {
            int[] at = open.poll();
            cells.add(new Cell(at[0], at[1], at[2] - origin.getY()));
            for (int[] step : STEPS) {
                int dx = at[0] + step[0];
                int dz = at[1] + step[1];
                if (dx * dx + dz * dz > radiusSq || seen.contains(key(dx, dz))) {
                    continue;
                }
                // A column that this neighbour can't step to may still be reached from another.
                BlockPos next = standing(level, origin.getX() + dx, at[2], origin.getZ() + dz, 1, 2);
                if (next != null) {
                    seen.add(key(dx, dz));
                    open.add(new int[] {dx, dz, next.getY()});
                }
            }
        }
        return cells;
    }

    /**
     * The highest spot in the column at x, z, from {@code y + up} down to {@code y - down}, that
     * stands on ground (a solid block or a liquid's surface); null if there is none.
     */
    @Nullable
    public static BlockPos standing(Level level, int x, int y, int z, int up, int down) {
        for (int at = y + up; at >= y - down; at--) {
            BlockPos pos = new BlockPos(x, at, z);
            if (isGround(level.getBlockState(pos.below())) && !isGround(level.getBlockState(pos))) {
                return pos;
            }
        }
        return null;
    }

    private static boolean isGround(BlockState state) {
        return state.blocksMotion() || state.liquid();
    }

    /** One long per column offset. */
    static long key(int dx, int dz) {
        return ((long) dx << 32) | (dz & 0xFFFFFFFFL);
    }
}
