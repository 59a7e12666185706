// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.SpawnPlacementTypes (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    SpawnPlacementType ON_GROUND = new SpawnPlacementType() {
    };
}
