package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.staff.Manaburn;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Helpers the spell behaviours share. */
public final class SpellEffects {
    private SpellEffects() {
    }

    /** Every living, non-spectator spell target inside a sphere, excluding the caster. */
    public static List<Entity> entitiesAround(ServerLevel world, @Nullable Entity caster, Vec3 center, double radius) {
        // The cube bounds the sphere. The squared-distance test in the filter trims the corners.
        // The entity passed as caster is left out, and null leaves no one out.
        AABB box = new AABB(center.subtract(radius, radius, radius), center.add(radius, radius, radius));
        return world.getEntities(caster, box, entity -> entity.isAlive() && !entity.isSpectator()
                && isSpellTarget(entity) && entity.distanceToSqr(center) <= radius * radius);
    }

    /**
     * Whether an entity is worth a spell's effect: item drops and experience orbs are never targets.
     */
    public static boolean isSpellTarget(Entity entity) {
        return !(entity instanceof ItemEntity)
                && !(entity instanceof ExperienceOrb);
    }

    /** Falloff for an entity's distance from the centre, using the shared curve below. */
    public static double falloff(Vec3 center, Entity entity, double radius) {
        return falloff(Math.sqrt(entity.distanceToSqr(center)), radius);
    }

    /**
     * The falloff curve shared by every area effect: full inside {@link MoManaConfig.Scaling#falloffFullRadiusShare}
     * of the radius, dropping linearly to {@link MoManaConfig.Scaling#falloffEdgeIntensity} at the edge, zero beyond it.
     */
    public static double falloff(double distance, double radius) {
        // A non-positive radius means no falloff: full strength everywhere.
        if (radius <= 0.0) {
            return 1.0;
        }
        // The edge itself gives zero, not the edge intensity.
        if (distance >= radius) {
            return 0.0;
        }
        MoManaConfig.Scaling cfg = MoManaConfig.get().scaling;
        // Core is capped at 0.99 so (1 − core) below is never zero. Example: core 0.5, edge 0.25
        // and reach 0.75 give 1 − 0.75 × 0.5 = 0.625.
        double core = Math.min(0.99, Math.max(0.0, cfg.falloffFullRadiusShare));
        double edge = Math.min(1.0, Math.max(0.0, cfg.falloffEdgeIntensity));
        double reach = distance / radius;
        if (reach <= core) {
            return 1.0;
        }
        double beyondCore = (reach - core) / (1.0 - core);
        return 1.0 - (1.0 - edge) * beyondCore;
    }

    /** Hurts the target only when the amount is positive; a Manaburn window amplifies it. */
    public static void damage(Entity target, DamageSource source, double amount) {
        // Zero and negative amounts never call hurt.
        if (amount > 0.0) {
            target.hurt(source, target instanceof LivingEntity living
                    ? Manaburn.amplify(living, source, (float) amount) : (float) amount);
        }
    }

    public static void push(Entity target, Vec3 from, double strength, double verticalBoost) {
        Vec3 away = target.position().subtract(from);
        // A target at the source point is pushed straight up.
        if (away.lengthSqr() < 0.0001) {
            away = new Vec3(0.0, 1.0, 0.0);
        }
        // The vertical boost is added after scaling, so the total push exceeds strength.
        Vec3 knock = away.normalize().scale(strength).add(0.0, verticalBoost, 0.0);
        target.push(knock.x, knock.y, knock.z);
        target.hurtMarked = true;
    }

    public static void applyStatus(Entity target, Holder<MobEffect> effect, int durationTicks, int amplifier) {
        if (target instanceof LivingEntity living && durationTicks > 0) {
            // The flags mean not ambient, no particles, and an icon shown. Non-living targets and
            // non-positive durations get nothing.
            living.addEffect(new MobEffectInstance(effect, durationTicks, amplifier, false, false, true));
        }
    }
}
