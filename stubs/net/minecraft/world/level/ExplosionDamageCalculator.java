// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.ExplosionDamageCalculator (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

/** Who an explosion hurts, how much, and how hard it pushes. */
public class ExplosionDamageCalculator {
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) { return true; }

    public float getKnockbackMultiplier(Entity entity) { return 1.0F; }

    /** Vanilla's falloff, with every entity taken as fully exposed. */
    public float getEntityDamageAmount(Explosion explosion, Entity entity) {
        float reach = explosion.radius() * 2.0F;
        double distance = Math.sqrt(entity.distanceToSqr(explosion.center())) / reach;
        double impact = 1.0 - distance;
        return (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
    }
}
