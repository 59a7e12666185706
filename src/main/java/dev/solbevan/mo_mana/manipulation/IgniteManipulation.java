/*
 * Defines the fire manipulation. It supplies flame and smoke particles, fire sounds, a 1.15 damage
 * multiplier and an ignite damage source, and on a hit it sets targets burning and records an
 * ignite affliction. World effects go through the scorch overloads, which lay a timed BURNING
 * ground effect; affectWorld scales that radius by tier. Tier II projectiles gain an explosive
 * payload, and rider strips fire from wet targets. The catastrophe table holds three misfires of
 * rising severity, and each one burns the caster, scorches ground at the origin and plays fire
 * effects.
 */
package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;
import dev.solbevan.mo_mana.spell.StatusTags;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The combustive manipulation.
 *
 * <p><b>Fire vs water:</b> ignite does not survive contact with a wet subject —
 * see {@link #rider}.
 */
public class IgniteManipulation extends ManaManipulation {
    public IgniteManipulation() {
        super("ignite", 0xFF6A2B);
    }

    @Override
    public ParticleOptions trailParticle() {
        return ParticleTypes.FLAME;
    }

    @Override
    public ParticleOptions impactParticle() {
        return ParticleTypes.LARGE_SMOKE;
    }

    @Override
    public SoundEvent castSound() {
        return ModSounds.IGNITE_CAST;
    }

    @Override
    public SoundEvent chargeStartSound() {
        return ModSounds.CHARGE_START_FIRE;
    }

    @Override
    public SoundEvent chargeHoldSound() {
        return ModSounds.CHARGE_HOLD_FIRE;
    }

    @Override
    public SoundEvent impactSound() {
        return ModSounds.IGNITE_IMPACT;
    }

    @Override
    public double damageMultiplier() {
        return 1.15;
    }

    @Override
    public DamageSource damageSource(SpellContext ctx) {
        return ModDamageTypes.source(ctx.world(), ModDamageTypes.IGNITE, ctx.caster());
    }

    @Override
    public void afflict(net.minecraft.server.level.ServerLevel world, @Nullable net.minecraft.world.entity.Entity source, net.minecraft.world.entity.Entity target, SpellMagnitude magnitude, double intensity) {
        // The base duration comes from the magnitude, is scaled by intensity and then truncated. A
        // small or zero intensity yields 0 ticks, so both the burn and the affliction are skipped.
        int ticks = (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 1.0) * intensity);
        if (ticks > 0) {
            // Math.max keeps a longer burn that is already running. With 200 ticks left and 100
            // computed, the target still burns for 200.
            target.igniteForTicks(Math.max(target.getRemainingFireTicks(), ticks));
            // The affliction uses the freshly computed ticks, not the possibly longer fire time
            // kept above.
            ManaAfflictions.apply(target, id(), ticks, SpellScaling.afflictionAmplifier(magnitude, intensity));
        }
    }

    @Override
    public void affectWorld(SpellContext ctx, Vec3 center, double effectiveRadius, double power) {
        double scale = switch (ctx.composition().tier()) {
            case I -> 0.6;
            case II -> 1.0;
            case III -> 1.4;
        };
        // The caster is passed as the entity to spare only when the form spares the caster;
        // otherwise null is passed.
        scorch(ctx.world(), center, effectiveRadius * scale,
                1.0, ctx.composition().form().sparesCaster() ? ctx.caster() : null);
    }

    /**
     * Full intensity with nothing spared. Uncontrolled ignition and scalding call this form.
     */
    static void scorch(ServerLevel world, Vec3 center, double radius) {
        scorch(world, center, radius, 1.0);
    }

    /**
     * Chains down with no spared entity. Conflagration calls it with intensity 2.0 to double the
     * burn time.
     */
    static void scorch(ServerLevel world, Vec3 center, double radius, double intensity) {
        scorch(world, center, radius, intensity, null);
    }

    /**
     * The burn length is the configured ground duration times intensity, truncated. A non-positive
     * result, from a zero config value or intensity, returns before anything is spawned.
     */
    static void scorch(ServerLevel world, Vec3 center, double radius, double intensity, @Nullable net.minecraft.world.entity.Entity spare) {
        int ticks = (int) (MoManaConfig.get().groundEffects.burningDurationTicks * intensity);
        if (ticks <= 0) {
            return;
        }
        GroundEffectSpawner.ground(world, center, radius, ticks, GroundEffectType.BURNING, spare);
    }

    @Override
    public void configureProjectile(SpellContext ctx, dev.solbevan.mo_mana.entity.SpellProjectileEntity projectile) {
        // Tier II rounds carry an explosive payload.
        if (ctx.composition().tier() == ManipulationTier.II) {
            projectile.setExplosionPower((float) Math.min(2.5, 0.8 + ctx.power() * 0.4));
        }
    }

    /**
     * Fire does not survive contact with a wet subject.
     */
    @Override
    protected void rider(SpellContext ctx, LivingEntity target, double strength, StatusTags.Snapshot tags) {
        // Dry targets keep burning; only the wet tag triggers the quench below.
        if (!tags.wet()) {
            return;
        }
        target.setRemainingFireTicks(0);
        // Wet subjects also lose an active liquefy affliction.
        if (target instanceof dev.solbevan.mo_mana.effect.ManaAfflicted afflicted) {
            afflicted.mo_mana$clearAffliction(ManaManipulations.LIQUEFY.id());
            // The ignite affliction itself is cleared as well. Targets that do not implement
            // ManaAfflicted only lose their fire ticks.
            afflicted.mo_mana$clearAffliction(id());
        }
        // Smoke rises from 60% of the target's height as feedback for the quench.
        SpellFx.smoke(ctx.world(), new Vec3(target.getX(), target.getY(0.6), target.getZ()), 0.3, 6);
        ctx.world().playSound(null, target.getX(), target.getY(), target.getZ(),
                net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    @Override
    public dev.solbevan.mo_mana.catastrophe.CatastropheTable catastropheTable() {
        // A fresh table is built on each call, with weights 3.0, 2.0 and 1.5, so the mild Scalding
        // entry carries the largest weight.
        return new dev.solbevan.mo_mana.catastrophe.CatastropheTable()
                .add(new Scalding(), 3.0)
                .add(new UncontrolledIgnition(), 2.0, 0.35)
                .add(new Conflagration(), 1.5, 0.9);
    }

    /**
     * Mid-level misfire: it burns the caster, detonates at the origin and scorches a patch, with
     * every figure growing linearly with severity.
     */
    private static final class UncontrolledIgnition implements dev.solbevan.mo_mana.catastrophe.CatastropheEffect {
        @Override public void apply(dev.solbevan.mo_mana.catastrophe.CatastropheContext ctx) {
            net.minecraft.server.level.ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double severity = ctx.strength();
            // Severity 0.5 gives 100 fire ticks and a blast power of 2.1.
            ctx.caster().igniteForTicks((int) (60 + 80 * severity));
            // ExplosionInteraction.NONE keeps the blast from breaking blocks.
            dev.solbevan.mo_mana.spell.SpellExplosions.detonate(world, ctx.caster(), at.x, at.y, at.z,
                    (float) (1.2 + 1.8 * severity), net.minecraft.world.level.Level.ExplosionInteraction.NONE);
            // Uses the three-argument scorch, so full intensity and nothing spared; the radius is
            // 3.5 at severity 0.5.
            scorch(world, at, 2.0 + 3.0 * severity);
            SpellFx.explosion(world, ManaManipulations.IGNITE, at, 1.5 + 1.5 * severity, 1);
        }
        @Override public Component description() { return Component.translatable("catastrophe.mo_mana.ignite"); }
    }

    /**
     * Mildest misfire: a short burn, a small hit with no attacker recorded, and a small scorched
     * patch. Severity 1 gives 80 fire ticks, 1.5 damage and a 2.5-block patch.
     */
    private static final class Scalding implements dev.solbevan.mo_mana.catastrophe.CatastropheEffect {
        @Override public void apply(dev.solbevan.mo_mana.catastrophe.CatastropheContext ctx) {
            net.minecraft.server.level.ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double severity = ctx.strength();
            ctx.caster().igniteForTicks((int) (30 + 50 * severity));
            dev.solbevan.mo_mana.spell.SpellEffects.damage(ctx.caster(),
                    dev.solbevan.mo_mana.spell.ModDamageTypes.source(world, dev.solbevan.mo_mana.spell.ModDamageTypes.IGNITE, null),
                    0.5 + 1.0 * severity);
            scorch(world, at, 1.0 + 1.5 * severity);
            SpellFx.burst(world, ManaManipulations.IGNITE, at, 1.2, 30);
        }
        @Override public Component description() { return Component.translatable("catastrophe.mo_mana.ignite.minor"); }
    }

    /**
     * Worst misfire: besides burning and afflicting the caster, it damages and ignites each entity
     * the area query returns within the radius.
     */
    private static final class Conflagration implements dev.solbevan.mo_mana.catastrophe.CatastropheEffect {
        @Override public void apply(dev.solbevan.mo_mana.catastrophe.CatastropheContext ctx) {
            net.minecraft.server.level.ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double severity = ctx.strength();
            // Radius is 5 plus 6 per unit of severity, so 11 blocks at severity 1.
            double radius = 5.0 + 6.0 * severity;
            ctx.caster().igniteForTicks((int) (160 + 200 * severity));
            // The amplifier is fixed at 2 regardless of severity.
            dev.solbevan.mo_mana.effect.ManaAfflictions.apply(ctx.caster(), ManaManipulations.IGNITE.id(),
                    (int) (120 + 200 * severity), 2);
            dev.solbevan.mo_mana.spell.SpellExplosions.detonate(world, ctx.caster(), at.x, at.y, at.z,
                    (float) (2.0 + 2.5 * severity), net.minecraft.world.level.Level.ExplosionInteraction.NONE);
            net.minecraft.world.damagesource.DamageSource source = dev.solbevan.mo_mana.spell.ModDamageTypes.source(
                    world, dev.solbevan.mo_mana.spell.ModDamageTypes.IGNITE, null);
            // Falloff scales both the damage and the severity part of the fire time. The 80-tick
            // base is not scaled, so an entity at zero falloff still burns for 80 ticks.
            for (Entity entity : dev.solbevan.mo_mana.spell.SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {
                double falloff = dev.solbevan.mo_mana.spell.SpellEffects.falloff(at, entity, radius);
                dev.solbevan.mo_mana.spell.SpellEffects.damage(entity, source, (1.5 + 3.5 * severity) * falloff);
                entity.igniteForTicks((int) (80 + 120 * severity * falloff));
            }
            // Intensity 2.0 doubles the configured burn time of the ground patch.
            scorch(world, at, radius, 2.0);
            SpellFx.explosion(world, ManaManipulations.IGNITE, at, radius * 0.6, 2);
            SpellFx.nova(world, ManaManipulations.IGNITE, at, radius, 2);
        }
        @Override public Component description() { return Component.translatable("catastrophe.mo_mana.ignite.severe"); }
    }
}
