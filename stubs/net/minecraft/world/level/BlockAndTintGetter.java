// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.BlockAndTintGetter (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
