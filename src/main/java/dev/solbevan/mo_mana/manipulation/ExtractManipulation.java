/*
 * Defines the extract manipulation, themed on freezing: its particles, sounds, a reduced damage
 * multiplier, its damage source, and the hooks the base ManaManipulation calls on hits,
 * afflictions, world effects, projectile launch and backfire. Afflicting adds to the target's
 * frozen ticks and puts out fire. World effects run only above tier I, leaving frozen ground at
 * tier II and a blizzard cloud at tier III. Projectiles gain pierce by tier. The three
 * catastrophes freeze, slow and damage the caster, and the harshest one also hits nearby entities
 * and leaves a blizzard.
 */
package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.ground.CloudType;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Manipulation of heat and cold. */
public class ExtractManipulation extends ManaManipulation {
    public ExtractManipulation() {
        super("extract", 0x7FD8FF);
    }

    @Override public ParticleOptions trailParticle() { return ParticleTypes.SNOWFLAKE; }
    @Override public SoundEvent castSound() { return ModSounds.EXTRACT_CAST; }
    @Override public SoundEvent chargeStartSound() { return ModSounds.CHARGE_START_ICE; }
    @Override public SoundEvent chargeHoldSound() { return ModSounds.CHARGE_HOLD_ICE; }
    @Override public SoundEvent impactSound() { return ModSounds.EXTRACT_IMPACT; }
    @Override public double damageMultiplier() { return 0.75; }

    @Override
    public DamageSource damageSource(SpellContext context) {
        return ModDamageTypes.source(context.world(), ModDamageTypes.EXTRACT, context.caster());
    }

    @Override
    public void afflict(ServerLevel world, @Nullable Entity source, Entity target, SpellMagnitude magnitude, double intensity) {
        // The duration factor here is 1.4, against 0.5 for destabilize, before it is scaled by
        // intensity and truncated.
        int ticks = (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 1.4) * intensity);
        // Freezing stacks on top of any chill the target already has.
        target.setTicksFrozen(target.getTicksFrozen() + ticks);
        // Fire is put out on every affliction, whatever the tick count.
        target.setRemainingFireTicks(0);
        ManaAfflictions.apply(target, id(), ticks, SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    @Override
    public void affectWorld(SpellContext context, Vec3 center, double radius, double power) {
        ManipulationTier tier = context.composition().tier();
        if (tier == ManipulationTier.I) return;
        MoManaConfig.GroundEffects ground = MoManaConfig.get().groundEffects;
        // Tier III spawns a blizzard cloud with both the cloud and ground durations from config.
        // Tier II gets only frozen ground.
        if (tier == ManipulationTier.III) {
            GroundEffectSpawner.cloud(context.world(), center, radius, ground.cloudDurationTicks,
                    ground.groundDurationTicks, CloudType.BLIZZARD);
        } else {
            GroundEffectSpawner.ground(context.world(), center, radius, ground.groundDurationTicks, GroundEffectType.FROZEN);
        }
    }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
        // Unlike destabilize, extract projectiles gain only pierce, with no chain or homing.
        switch (context.composition().tier()) {
            case I -> { }
            case II -> projectile.setPierce(1);
            case III -> projectile.setPierce(2);
        }
    }

    @Override
    protected void rider(SpellContext context, LivingEntity target, double strength, StatusTags.Snapshot before) {
        // Wet targets freeze further; strong hits also apply the affliction.
        if (before.wet()) target.setTicksFrozen(target.getTicksFrozen() + (int) (60.0 * strength));
        // At strength 1.5, a wet target gains 90 frozen ticks above and also takes 90 affliction
        // ticks at amplifier 1. At strength 1.0 or less, only the wet bonus can apply.
        if (strength > 1.0) ManaAfflictions.apply(target, id(), (int) (60.0 * strength), 1);
    }

    @Override
    public CatastropheTable catastropheTable() {
        return new CatastropheTable()
                .add(new SuddenChill(), 3.0)
                .add(new MisdirectedExtraction(), 2.0, 0.35)
                .add(new HeatDeath(), 1.5, 0.9);
    }

    // --- Catastrophes -------------------------------------------------------------

    /** The cold your spell pulled from the world snaps back onto you. */
    private static final class SuddenChill implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();
            // Unlike afflict, this sets the frozen ticks outright instead of adding to them. At
            // strength 1 the caster has 150 frozen ticks, 140 ticks of slowness and takes 1.5
            // damage.
            ctx.caster().setTicksFrozen((int) (60.0 + 90.0 * strength));
            SpellEffects.applyStatus(ctx.caster(), MobEffects.MOVEMENT_SLOWDOWN, (int) (60.0 + 80.0 * strength), 1);
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.EXTRACT, null), 0.5 + 1.0 * strength);
            SpellFx.pulse(world, ManaManipulations.EXTRACT, at, 1.0);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.extract.minor");
        }
    }

    /** The extraction turns on you and leaves a frozen zone around you. */
    private static final class MisdirectedExtraction implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();
            ctx.caster().setTicksFrozen((int) (140.0 + 260.0 * strength));
            // The amplifier is 1 while strength is below 1 and 2 from strength 1 upward, capped
            // there. For example, 0.4 gives 1 and 1.2 gives 2.
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.EXTRACT.id(), (int) (100.0 + 160.0 * strength), Math.min(2, (int) (1.0 + strength)));
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.EXTRACT, null), 1.0 + 2.0 * strength);
            // The frozen ground uses a fixed 200-tick lifetime rather than the config value, and
            // the same radius as the nova below.
            GroundEffectSpawner.ground(world, at, 2.0 + 3.0 * strength, 200, GroundEffectType.FROZEN);
            SpellFx.nova(world, ManaManipulations.EXTRACT, at, 2.0 + 3.0 * strength, 1);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.extract");
        }
    }

    /** The heat drains from you and everyone nearby, and a blizzard settles over the area. */
    private static final class HeatDeath implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();
            // At strength 1 the radius is 11, the caster has 700 frozen ticks and 460 affliction
            // ticks at amplifier 3, and takes 7.5 damage.
            double radius = 5.0 + 6.0 * strength;
            ctx.caster().setTicksFrozen((int) (300.0 + 400.0 * strength));
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.EXTRACT.id(), (int) (200.0 + 260.0 * strength), 3);
            DamageSource source = ModDamageTypes.source(world, ModDamageTypes.EXTRACT, null);
            SpellEffects.damage(ctx.caster(), source, 3.0 + 4.5 * strength);
            for (Entity nearby : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {
                double f = SpellEffects.falloff(at, nearby, radius);
                SpellEffects.damage(nearby, source, (1.5 + 3.0 * strength) * f);
                // Nearby frozen ticks are replaced, not added. At f = 0.5 they become 100 and
                // slowness lasts 60 ticks.
                nearby.setTicksFrozen((int) (200.0 * f));
                SpellEffects.applyStatus(nearby, MobEffects.MOVEMENT_SLOWDOWN, (int) (120.0 * f), 2);
            }
            // The blizzard uses the fixed values 400 and 200 rather than the config durations used
            // by affectWorld.
            GroundEffectSpawner.cloud(world, at, radius, 400, 200, CloudType.BLIZZARD);
            SpellFx.nova(world, ManaManipulations.EXTRACT, at, radius, 2);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.extract.severe");
        }
    }
}
