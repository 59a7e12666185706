package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellExplosions;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Telekinesis: force applied to things. Knocks targets about rather than hurting them directly,
 * bursts like a wind charge where its projectile lands, and fans burning ground under an impact.
 */
public class MobilizeManipulation extends ManaManipulation {

    public MobilizeManipulation() {
        // "mobilize" is the key for the config maps, translations and rune id.
        super("mobilize", 0xD8F5E3);
    }

    @Override
    public ParticleOptions trailParticle() {
        return ParticleTypes.CLOUD;
    }

    // Lands as a gust of air.
    @Override
    public ParticleOptions impactParticle() {
        return ParticleTypes.GUST;
    }

    @Override
    public SoundEvent castSound() {
        return dev.solbevan.mo_mana.sound.ModSounds.MOBILIZE_CAST;
    }

    @Override
    public SoundEvent impactSound() {
        return dev.solbevan.mo_mana.sound.ModSounds.MOBILIZE_IMPACT;
    }

    @Override
    public double damageMultiplier() {
        return 0.35;
    }

    // Everything mobilize does to a target is knockback, not direct damage.
    @Override
    public boolean dealsDirectDamage() {
        return false;
    }

    @Override
    public net.minecraft.world.damagesource.DamageSource damageSource(SpellContext context) {
        return ModDamageTypes.source(context.world(), ModDamageTypes.MOBILIZE, context.caster());
    }

    // Knockback sized to the magnitude's force, away from the source (or upward without one).
    @Override
    public void afflict(ServerLevel world, @Nullable Entity source, Entity target, SpellMagnitude magnitude, double intensity) {
        // With no source, the push comes from one block below the target, so it goes straight up.
        Vec3 from = source == null ? target.position().subtract(0, 1, 0) : source.position();
        // Horizontal knockback and the 0.4 lift both scale with intensity, so a half-strength
        // stroke gives half of each.
        SpellEffects.push(target, from, SpellScaling.knockback(magnitude.force(), 1.8) * intensity, 0.4 * intensity);
        markAirborne(target, source, magnitude, intensity);
    }

    @Override
    protected void applySignatureEffect(SpellContext context, Entity target, double power, double intensity) {
        // A projectile only marks the target airborne and skips knockback, the second stroke and
        // the rider. Its knockback comes from the wind burst in affectProjectileImpact.
        if (context.composition().form().id().getPath().equals("projectile")) {
            markAirborne(target, context.caster(), context.magnitude(), intensity);
        } else {
            super.applySignatureEffect(context, target, power, intensity);
        }
    }

    /**
     * Resets the target's fall distance, marks it for a momentum slam and applies the mobilize
     * affliction.
     */
    private void markAirborne(Entity target, @Nullable Entity source, SpellMagnitude magnitude, double intensity) {
        // Fall distance is cleared before marking, so a fall already under way is not added to the
        // launch.
        target.fallDistance = 0f;
        slam(target, source, this);
        // The duration is scaled by 0.35 and intensity, then truncated. If the scaled base is 70
        // ticks, intensity 0.5 gives 35.
        ManaAfflictions.apply(target, id(), (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 0.35) * intensity),
                SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    /** A projectile lands as a wind burst and fans any burning ground beneath it. */
    @Override
    public void affectProjectileImpact(SpellContext context, SpellProjectileEntity projectile, net.minecraft.world.phys.Vec3 center, double radius, double power) {
        // The burst runs before fan, so the burning ground spawns after the knockback.
        windBurst(context, projectile, center, radius);
        fan(context, center, radius);
    }

    @Override
    public void affectWorld(SpellContext context, Vec3 center, double radius, double power) {
        // Burst the shockwave on the center of the blast
        SpellFx.nova(context.world(), this, center, radius, 0);

        ManipulationTier tier = context.composition().tier();
        String formPath = context.composition().form().id().getPath();

        for (Entity target : SpellEffects.entitiesAround(context.world(), context.caster(), center, radius)) {
            Vec3 outward = target.position().subtract(center);
            if (outward.lengthSqr() < 1.0e-4) continue; // no direction to push from the exact centre
            
            double strength = SpellEffects.falloff(center, target, radius);
            Vec3 outwardNormalized = outward.normalize();

            Vec3 push;
            if (formPath.equals("blast") && tier == ManipulationTier.I) {
                // Blast I presses targets down rather than outward.
                push = new Vec3(0, -0.85 * strength, 0);
            } else if (tier == ManipulationTier.II) {
                // Tier II swirls targets sideways around the centre.
                double tangentialScale = 1.15 + power * 0.09;
                // Rotating (x, z) to (-z, x) gives the horizontal perpendicular, which swirls the
                // target, plus a 0.22 lift. Power 2 scales the swirl by 1.33.
                Vec3 tangent = new Vec3(-outwardNormalized.z, 0.22, outwardNormalized.x).scale(tangentialScale * strength);

                push = tangent;
                if (formPath.equals("blast")) {
                    push = push.add(outwardNormalized.scale(-0.35 * strength)); // Inward pull for blasts
                }
            } else if (tier == ManipulationTier.III) {
                // Tier III throws targets hard outward and up.
                double outwardScale = 1.70 + power * 0.15;
                // Power 2 gives an outward scale of 2.0, with a lift of 0.3 at full falloff.
                push = outwardNormalized.scale(outwardScale * strength).add(0, 0.3 * strength, 0);
            } else {
                // A gentle outward push otherwise.
                double outwardScale = 0.45;
                push = outwardNormalized.scale(outwardScale * strength);
            }

            // push adds to the current velocity rather than replacing it.
            target.push(push.x, push.y, push.z);
            // sync the new velocity to the client
            target.hurtMarked = true;
            target.fallDistance = 0f;

            // a target pushed sideways slams on landing
            if (push.horizontalDistance() > 1E-4) slam(target, context.caster(), this);
        }
        
        // Fan burning ground once, rather than inside the loop for every entity.
        fan(context, center, radius);
    }

    /**
     * A wind-charge-like burst at the impact point, pulled back along the flight when nothing was
     * hit directly.
     */
    private void windBurst(SpellContext context, SpellProjectileEntity projectile, net.minecraft.world.phys.Vec3 center, double radius) {
        // With no entity hit, the burst moves back by a quarter of the direction vector, toward
        // where the projectile came from.
        net.minecraft.world.phys.Vec3 at = context.targetEntity() == null
                ? center.subtract(context.direction().scale(0.25)) : center;
        // Knockback multiplier grows with the spell's force.
        float knockback = (float) (1.22 * Math.pow(Math.max(0, context.force()), 0.35));
        // Breaks no blocks and deals no damage; only the knockback is set.
        net.minecraft.world.level.ExplosionDamageCalculator damageCalculator =
                new net.minecraft.world.level.SimpleExplosionDamageCalculator(false, false,
                        java.util.Optional.of(knockback), java.util.Optional.empty());
        // Size is half the radius, floored at 1.2: radius 4 gives 2. No fire, and interaction NONE
        // leaves blocks intact.
        var burst = context.world().explode(projectile,
                damageSource(context), damageCalculator, at.x, at.y, at.z,
                (float) (Math.max(2.4, radius) / 2), false,
                net.minecraft.world.level.Level.ExplosionInteraction.NONE,
                SpellExplosions.NOTHING.get(),
                SpellExplosions.NOTHING.get(),
                net.minecraft.sounds.SoundEvents.WIND_CHARGE_BURST);
        SpellFx.explosion(context.world(), this, at, Math.max(1.2, radius * 0.6), 1);
        // A caster caught in their own burst takes no fall damage from the launch.
        net.minecraft.server.level.ServerPlayer rider = context.casterPlayer();
        // Only a caster the burst actually hit is spared the fall damage.
        if (rider != null && burst.getHitPlayers().containsKey(rider)) {
            rider.setIgnoreFallDamageFromCurrentImpulse(true);
        }
    }

    private void fan(SpellContext context, net.minecraft.world.phys.Vec3 center, double radius) {
        // Nothing happens unless burning ground lies within the sampled column.
        if (burningUnder(context, center) == null) return;
        dev.solbevan.mo_mana.config.MoManaConfig.GroundEffects c = dev.solbevan.mo_mana.config.MoManaConfig.get().groundEffects;
        // A multiplier below 1 is treated as 1, so the fanned area is never smaller than the
        // impact. Radius 3 at multiplier 1.5 gives 4.5.
        double fanned = radius * Math.max(1.0, c.burningFanMultiplier);
        dev.solbevan.mo_mana.ground.GroundEffectSpawner.ground(context.world(), center, fanned, c.burningDurationTicks,
                dev.solbevan.mo_mana.ground.GroundEffectType.BURNING, context.composition().form().sparesCaster() ? context.caster() : null);
        dev.solbevan.mo_mana.ground.GroundSynergy.FANNED.announce(context.world(), center, context.caster());
    }

    /**
     * The ground effect under the impact that this family fans, or {@code null} if there is none.
     * Reads a short column rather than one block, because the aim point can sit above the fire.
     */
    @org.jetbrains.annotations.Nullable
    private dev.solbevan.mo_mana.ground.GroundEffectType burningUnder(SpellContext context, net.minecraft.world.phys.Vec3 center) {
        // The samples are read top-down and the first fannable ground found wins.
        for (double drop : COLUMN_SAMPLES) {
            var type = dev.solbevan.mo_mana.ground.GroundEffects.typeAt(
                    context.world(), center.subtract(0, drop, 0));
            if (dev.solbevan.mo_mana.ground.GroundSynergy.between(type, this)
                    == dev.solbevan.mo_mana.ground.GroundSynergy.FANNED) return type;
        }
        return null;
    }

    /** Depths below the impact point sampled for burning ground. */
    private static final double[] COLUMN_SAMPLES = {0.0, 1.0, 2.0};

    /** Marks the target for a momentum slam, scaled by the ground synergy under it. */
    private static void slam(Entity target, @Nullable Entity attacker, ManaManipulation family) {
        int window = dev.solbevan.mo_mana.config.MoManaConfig.get().scaling.slamWindowTicks;
        // The ground multiplier is read under the target when it is marked, not when it lands.
        dev.solbevan.mo_mana.effect.MomentumSlams.mark(target, window, attacker, dev.solbevan.mo_mana.ground.GroundSynergy.multiplierUnder(target, family));
    }

    /** Mobilize projectiles barely fall. */
    @Override
    public double projectileGravity() { return 0.005; }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
        // Higher tiers widen the impact and add pierce. Any other tier leaves the projectile as
        // launched.
        switch (context.composition().tier()) {
            case I ->
                projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.35));
            case II -> {
                projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.65));
                projectile.setPierce(1);
            }
            case III -> {
                projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.95));
                projectile.setPierce(3);
            }
            default -> {
            }
        }
    }

    /**
     * The velocity pulling a target horizontally toward the caster with a small lift; straight up
     * when the two stand in the same column.
     */
    public static net.minecraft.world.phys.Vec3 pullVelocity(net.minecraft.world.phys.Vec3 target, net.minecraft.world.phys.Vec3 caster, double strength) {
        net.minecraft.world.phys.Vec3 toward = caster.subtract(target);
        net.minecraft.world.phys.Vec3 horizontal = new net.minecraft.world.phys.Vec3(toward.x, 0, toward.z);
        // Within about 0.001 blocks horizontally there is no direction to pull along, so the
        // target only lifts.
        if (horizontal.lengthSqr() < 1.0e-6) return new net.minecraft.world.phys.Vec3(0, 0.3 * strength, 0);
        // Strength 1 gives 0.9 toward the caster and 0.3 up.
        return horizontal.normalize().scale(0.9 * strength).add(0, 0.3 * strength, 0);
    }

    @Override
    protected void rider(SpellContext context, net.minecraft.world.entity.LivingEntity target, double strength, dev.solbevan.mo_mana.spell.StatusTags.Snapshot before) {
        // A sneaking caster pulls the target toward themselves instead, unless the stroke is stronger than 1.
        if (strength > 1 || context.caster() == null || !context.caster().isShiftKeyDown()) return;
        // This replaces the velocity rather than adding to it, so it discards the push that
        // afflict just applied.
        target.setDeltaMovement(pullVelocity(target.position(), context.caster().position(), strength));
        target.hurtMarked = true;
    }

    @Override
    public dev.solbevan.mo_mana.catastrophe.CatastropheTable catastropheTable() {
        return new dev.solbevan.mo_mana.catastrophe.CatastropheTable()
                .add(new Stumble(), 3)
                .add(new ViolentRecoil(), 2, 0.35)
                .add(new Slipstream(), 1.5, 0.9);
    }

    /** The mildest mishap: the caster is shoved, confused and lightly hurt. */
    private static final class Stumble implements dev.solbevan.mo_mana.catastrophe.CatastropheEffect {
        @Override
        public void apply(dev.solbevan.mo_mana.catastrophe.CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double s = ctx.strength();
            // The push comes from a point one direction ahead, so the caster is shoved backward.
            // At strength 1 this gives 2.5 knockback, 200 ticks of confusion and 1.5 damage.
            SpellEffects.push(ctx.caster(), at.add(ctx.direction()), 1.0 + 1.5 * s, 0.2);
            SpellEffects.applyStatus(ctx.caster(), net.minecraft.world.effect.MobEffects.CONFUSION, (int) (80 + 120 * s), 0);
            // The source has no attacker, so the damage is credited to no one.
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.MOBILIZE, null), 0.5 + 1.0 * s);
            SpellFx.pulse(world, ManaManipulations.MOBILIZE, at, 1);
        }

        @Override
        public net.minecraft.network.chat.Component description() {
            return net.minecraft.network.chat.Component.translatable("catastrophe.mo_mana.mobilize.minor");
        }
    }

    /** The caster is thrown back while everything nearby is pushed away and hurt. */
    private static final class ViolentRecoil implements dev.solbevan.mo_mana.catastrophe.CatastropheEffect {
        @Override
        public void apply(dev.solbevan.mo_mana.catastrophe.CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double s = ctx.strength();
            // Strength 1 gives a radius of 9 blocks.
            double radius = 4.0 + 5.0 * s;
            // The caster is thrown opposite the cast direction with a lift. At strength 1 that is
            // 4 back and 2 up.
            Vec3 back = ctx.direction().reverse().scale(1.5 + 2.5 * s).add(0, 1.0 + s, 0);
            ctx.caster().push(back.x, back.y, back.z);
            ctx.caster().hurtMarked = true;
            ctx.caster().fallDistance = 0;
            net.minecraft.world.damagesource.DamageSource source = ModDamageTypes.source(world, ModDamageTypes.MOBILIZE, null);
            for (Entity affected : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {
                double f = SpellEffects.falloff(at, affected, radius);
                SpellEffects.push(affected, at, (2.0 + 3.0 * s) * f, 0.6 * f);
                SpellEffects.damage(affected, source, (0.5 + 1.0 * s) * f);
                // Slams here have no attacker, matching the damage source.
                slam(affected, null, ManaManipulations.MOBILIZE);
            }
            SpellFx.nova(world, ManaManipulations.MOBILIZE, at, radius, 1);
        }

        @Override
        public net.minecraft.network.chat.Component description() {
            return net.minecraft.network.chat.Component.translatable("catastrophe.mo_mana.mobilize");
        }
    }

    /** The severe mishap: the caster is hurled back and up, confused and afflicted, and everything
     * in a wide reach is hurled and hurt. */
    private static final class Slipstream implements dev.solbevan.mo_mana.catastrophe.CatastropheEffect {
        @Override
        public void apply(dev.solbevan.mo_mana.catastrophe.CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double s = ctx.strength();
            // Strength 1 gives a radius of 16 blocks.
            double radius = 8.0 + 8.0 * s;
            Vec3 back = ctx.direction().reverse().scale(2.5 + 4.0 * s).add(0, 2.0 + 2.0 * s, 0);
            ctx.caster().push(back.x, back.y, back.z);
            ctx.caster().hurtMarked = true;
            SpellEffects.applyStatus(ctx.caster(), net.minecraft.world.effect.MobEffects.CONFUSION, (int) (200 + 200 * s), 1);
            // The caster gets this family's affliction at amplifier 3 for 140 to 360 ticks,
            // scaling with strength.
            dev.solbevan.mo_mana.effect.ManaAfflictions.apply(ctx.caster(), ManaManipulations.MOBILIZE.id(), (int) (140 + 220 * s), 3);
            net.minecraft.world.damagesource.DamageSource source = ModDamageTypes.source(world, ModDamageTypes.MOBILIZE, null);
            for (Entity affected : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {
                double f = SpellEffects.falloff(at, affected, radius);
                SpellEffects.push(affected, at, (4.0 + 5.0 * s) * f, 1.0 * f);
                SpellEffects.damage(affected, source, (1.0 + 2.0 * s) * f);
                slam(affected, null, ManaManipulations.MOBILIZE);
            }
            SpellFx.explosion(world, ManaManipulations.MOBILIZE, at, radius * 0.6, 2);
            SpellFx.nova(world, ManaManipulations.MOBILIZE, at, radius, 2);
        }

        @Override
        public net.minecraft.network.chat.Component description() {
            return net.minecraft.network.chat.Component.translatable("catastrophe.mo_mana.mobilize.severe");
        }
    }
}
