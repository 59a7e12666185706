// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.npc.VillagerProfession (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity.npc;

public record VillagerProfession(String name) {
    public static final VillagerProfession CLERIC = new VillagerProfession("cleric");

    @Override
    public String toString() {
        return name;
    }
}
