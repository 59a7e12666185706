// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.LevelRenderer (host program, not its code): only the members mo_mana calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class LevelRenderer {
    /** The stand-in world has no light engine: every place is under open sky with no block light. */
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return LightTexture.pack(0, 15);
    }
}
