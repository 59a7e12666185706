// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }
}
