// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.Explosion (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * An explosion: {@link #explode()} hurts and pushes the entities in reach as vanilla does (every
 * entity taken as fully exposed). Blocks are left as they are; no sound or particles.
 */
public class Explosion {
    private final Level level;
    @Nullable private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource,
                     @Nullable ExplosionDamageCalculator damageCalculator, double x, double y, double z, float radius,
                     boolean fire, BlockInteraction blockInteraction, ParticleOptions smallExplosionParticles,
                     ParticleOptions largeExplosionParticles, Holder<SoundEvent> explosionSound) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.damageSource = damageSource == null ? getDefaultDamageSource(level, source) : damageSource;
        // With no calculator given, the game uses one based on the source entity when there is
        // one; this stub always takes the plain calculator.
        this.damageCalculator = damageCalculator == null ? new ExplosionDamageCalculator() : damageCalculator;
    }

    public static DamageSource getDefaultDamageSource(Level level, @Nullable Entity source) {
        return level.damageSources().explosion(source, getIndirectSourceEntityInternal(source));
    }

    @Nullable
    private static LivingEntity getIndirectSourceEntityInternal(@Nullable Entity source) {
        if (source instanceof LivingEntity living) return living;
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) return owner;
        return null;
    }

    public void explode() {
        float reach = radius * 2.0F;
        Vec3 center = center();
        AABB box = new AABB(x - reach - 1.0, y - reach - 1.0, z - reach - 1.0, x + reach + 1.0, y + reach + 1.0, z + reach + 1.0);
        // Unlike the game, entities that ignore explosions are not skipped.
        for (Entity entity : level.getEntities(source, box, e -> true)) {
            double distance = Math.sqrt(entity.distanceToSqr(center)) / reach;
            if (distance > 1.0) continue;
            Vec3 away = new Vec3(entity.getX() - x, entity.getEyeY() - y, entity.getZ() - z);
            if (away.length() == 0.0) continue;
            if (damageCalculator.shouldDamageEntity(this, entity)) {
                entity.hurt(damageSource, damageCalculator.getEntityDamageAmount(this, entity));
            }
            // The game also scales this push down by a living entity's explosion knockback
            // resistance.
            Vec3 push = away.normalize().scale((1.0 - distance) * damageCalculator.getKnockbackMultiplier(entity));
            entity.setDeltaMovement(entity.getDeltaMovement().add(push));
            // The game also leaves out creative players who are flying.
            if (entity instanceof Player player && !player.isSpectator()) hitPlayers.put(player, push);
            entity.onExplosionHit(source);
        }
    }

    public Map<Player, Vec3> getHitPlayers() { return hitPlayers; }

    public Vec3 center() { return new Vec3(x, y, z); }

    public float radius() { return radius; }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK }
}
