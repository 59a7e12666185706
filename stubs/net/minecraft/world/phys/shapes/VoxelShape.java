// Stand-in for Minecraft 1.21.1 net.minecraft.world.phys.shapes.VoxelShape (host program, not its code): a shape as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }
}
