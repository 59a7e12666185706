// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.animal.sniffer.Sniffer (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity.animal.sniffer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Only its attribute set matches the game's Sniffer; unlike the game, the constructor here sets no
 * navigation or pathfinding costs.
 */
public class Sniffer extends Animal {
    public Sniffer(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.MAX_HEALTH, 14.0);
    }
}
