// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.SimpleExplosionDamageCalculator (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;

/**
 * Minecraft also uses explodesBlocks to decide whether blocks break and immuneBlocks to make
 * blocks resist the blast; this stub stores both but reads neither.
 */
public class SimpleExplosionDamageCalculator extends ExplosionDamageCalculator {
    private final boolean explodesBlocks;
    private final boolean damagesEntities;
    private final Optional<Float> knockbackMultiplier;
    private final Optional<HolderSet<Block>> immuneBlocks;

    public SimpleExplosionDamageCalculator(boolean explodesBlocks, boolean damagesEntities,
                                           Optional<Float> knockbackMultiplier, Optional<HolderSet<Block>> immuneBlocks) {
        this.explodesBlocks = explodesBlocks;
        this.damagesEntities = damagesEntities;
        this.knockbackMultiplier = knockbackMultiplier;
        this.immuneBlocks = immuneBlocks;
    }

    @Override
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) { return damagesEntities; }

    @Override
    public float getKnockbackMultiplier(Entity entity) { return knockbackMultiplier.orElseGet(() -> super.getKnockbackMultiplier(entity)); }
}
