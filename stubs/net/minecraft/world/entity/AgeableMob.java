// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.AgeableMob (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }
}
