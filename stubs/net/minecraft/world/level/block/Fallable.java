// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.Fallable (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;

public interface Fallable {
    default void onBrokenAfterFall(Level level, BlockPos pos, FallingBlockEntity fallingBlock) {
    }
}
