// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.SpawnPlacementType (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity;

public interface SpawnPlacementType {
}
