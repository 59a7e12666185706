// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.player.Abilities (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean mayfly;
    public boolean instabuild;
}
