// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.HumanoidArm (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT;

    public HumanoidArm getOpposite() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
