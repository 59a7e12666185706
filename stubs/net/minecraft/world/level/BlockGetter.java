// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.BlockGetter (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    /**
     * Walks the block grid from the context's start to its end and stops at the first block the
     * context stops at; every such block counts as a whole cube.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        Direction back = nearest(-dx, -dy, -dz);
        if (dx == 0 && dy == 0 && dz == 0) return BlockHitResult.miss(to, back, BlockPos.containing(to));
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        BlockPos start = new BlockPos(x, y, z);
        if (context.stopsAt(getBlockState(start))) return new BlockHitResult(from, back, start, true);

        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double stepX = sx == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double stepY = sy == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double stepZ = sz == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tx = sx == 0 ? Double.MAX_VALUE : stepX * (sx > 0 ? x + 1 - from.x : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : stepY * (sy > 0 ? y + 1 - from.y : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : stepZ * (sz > 0 ? z + 1 - from.z : from.z - z);
        while (true) {
            double t;
            Direction face;
            if (tx <= ty && tx <= tz) {
                t = tx; x += sx; tx += stepX; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty; y += sy; ty += stepY; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz; z += sz; tz += stepZ; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) break;
            BlockPos pos = new BlockPos(x, y, z);
            // Only the block state is tested here, while vanilla's clip also tests the fluid state
            // by the context's fluid mode, so a fluid that would stop a vanilla ray is passed
            // through.
            if (context.stopsAt(getBlockState(pos))) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face, pos, false);
            }
        }
        return BlockHitResult.miss(to, back, BlockPos.containing(to));
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ay >= ax && ay >= az && ay > 0) return y > 0 ? Direction.UP : Direction.DOWN;
        // On an exact tie between the x and z sizes (both above y) this picks east or west,
        // whereas vanilla's Direction.getNearest, which takes the first of DOWN, UP, NORTH, SOUTH,
        // WEST, EAST to reach the top score, picks north or south.
        if (ax >= az && ax > 0) return x > 0 ? Direction.EAST : Direction.WEST;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
