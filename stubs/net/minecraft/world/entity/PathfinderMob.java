// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.PathfinderMob (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
