/*
 * Defines the force manipulation. It supplies the particles, sounds, damage multiplier and damage
 * source used when its spells are cast, and it tunes each projectile by whether the rune continues
 * and which tier the composition has. On impact, affectWorld shoves nearby entities according to
 * tier, and rider makes struck targets glow. Its catastrophe table weighs three backlash effects,
 * and each of them hurts the caster. The two heavier effects also damage everything within a
 * radius of the origin and spray projectile shards built from the caster's rune.
 */
package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.mana.ManaManager;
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

/**
 * PROJECT — force. Its projectiles ignore gravity and home while the rune continues;
 * higher tiers pierce and pull or push entities in an area. Its catastrophes hurt the
 * caster, scatter shards of the rune and, at worst, drain the caster's mana.
 */
public class ProjectManipulation extends ManaManipulation {

    public ProjectManipulation() {
        // The string "project" must match the "project" case in LivingEntityMixin's affliction
        // switch, which keys on the id path. If either one changes without the other, PROJECT
        // afflictions only show wisps and run out.
        super("project", 0xE86AF0);
    }

    @Override
    public ParticleOptions trailParticle() {
        return ParticleTypes.WITCH;
    }

    @Override
    public ParticleOptions impactParticle() {
        return ParticleTypes.ENCHANT;
    }

    @Override
    public SoundEvent castSound() {
        return ModSounds.PROJECT_CAST;
    }

    @Override
    public SoundEvent impactSound() {
        return ModSounds.PROJECT_IMPACT;
    }

    @Override
    public double damageMultiplier() {
        return 1.5;
    }

    @Override
    public DamageSource damageSource(SpellContext context) {
        return ModDamageTypes.source(context.world(), ModDamageTypes.PROJECT, context.caster());
    }

    @Override
    public void afflict(ServerLevel world, @Nullable Entity attacker, Entity target, SpellMagnitude magnitude, double intensity) {
        // The duration is scaled by intensity and truncated, so a small intensity can yield zero
        // ticks. A new zero-tick entry runs for one affliction tick before it is removed, and an
        // existing longer entry keeps its own time.
        ManaAfflictions.apply(target, id(),
            (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 0.45) * intensity),
            SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    /** Force doesn't fall — projectiles fly without gravity. */
    @Override
    public double projectileGravity() {
        return 0.0;
    }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
        if (!context.rune().isTerminal()) {
            projectile.setHoming(true);
        } else if (context.composition().tier() == ManipulationTier.II) {
            projectile.setPierce(2);
        } else if (context.composition().tier() == ManipulationTier.III) {
            projectile.setPierce(4);
            // Tier III also widens the impact to the spell's area radius scaled by 0.8.
            projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.8));
        }
    }

    /** Tier II pulls entities toward the center, tier III pushes them away; a nova reverses either. */
    @Override
    public void affectWorld(SpellContext context, Vec3 center, double radius, double power) {
        ManipulationTier tier = context.composition().tier();
        String form = context.composition().form().id().getPath();
        if (tier == ManipulationTier.I) {
            return; // pure force, no terrain
        }
        for (Entity entity : SpellEffects.entitiesAround(context.world(), context.caster(), center, radius)) {
            Vec3 toward = center.subtract(entity.position());
            double falloff = SpellEffects.falloff(center, entity, radius);
            // An entity closer than 0.01 blocks to the center (squared length 1.0E-4) has no
            // usable direction, so it gets no shove.
            if (toward.lengthSqr() > 1.0E-4) {
                // The vector toward runs from the entity to the center, so a positive strength
                // pulls (tier II) and a negative one pushes (tier III). For example, tier III as a
                // nova gives -0.8 * -1 = 0.8, which pulls harder than tier II does.
                double strength = (tier == ManipulationTier.II ? 0.45 : -0.8);
                if (form.equals("nova")) {
                    strength *= -1;
                }
                Vec3 shove = toward.normalize().scale(strength * falloff);
                // The vertical lift ignores direction and falloff and grows with the tier's
                // ordinal, so pulled entities are lifted too.
                entity.push(shove.x, 0.08 * (tier.ordinal() + 1), shove.z);
                // Setting hurtMarked makes the server send the changed velocity to clients;
                // without it, players would not feel the shove.
                entity.hurtMarked = true;
            }
        }
    }

    /**
     * The glow lasts 100 ticks per unit of strength, truncated, so a strength of 0.5 gives 50
     * ticks at amplifier 0.
     */
    @Override
    protected void rider(SpellContext context, LivingEntity target, double strength, StatusTags.Snapshot before) {
        // Marks the target with a glow.
        SpellEffects.applyStatus(target, MobEffects.GLOWING, (int) (100.0 * strength), 0);
    }

    @Override
    public CatastropheTable catastropheTable() {
        // A fresh table is built on every call. Backwash carries the largest weight, and the two
        // heavier effects also pass a third value.
        return new CatastropheTable()
            .add(new Backwash(), 3.0)
            .add(new ArcaneFeedback(), 2.0, 0.35)
            .add(new Unmaking(), 1.5, 0.9);
    }

    /** Minor backlash: hurts the caster and afflicts them with their own PROJECT. */
    private static final class Backwash implements CatastropheEffect {
        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.project.minor");
        }

        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 here = ctx.origin();
            double s = ctx.strength();
            // The damage source carries no attacker. With s = 1 the caster takes 2.5 damage and
            // gets a strength-1 PROJECT affliction for 150 ticks.
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.PROJECT, null), 1.0 + 1.5 * s);
            // The caster's own force rebounds on them as an affliction.
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.PROJECT.id(), (int) (60 + 90 * s), 1);
            SpellFx.pulse(world, ManaManipulations.PROJECT, here, 1.0);
        }
    }

    private static final class ArcaneFeedback implements CatastropheEffect {
        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.project");
        }

        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 here = ctx.origin();
            double s = ctx.strength();
            // The radius grows from 3 blocks at s = 0 to 7 at s = 1, and it bounds both the burst
            // damage and the closing nova.
            double radius = 3.0 + 4.0 * s;
            // PROJECT scattered instead of streaming out — everything, including you,
            // gets hit by the unfocused burst as it goes off in your face.
            DamageSource outward = ModDamageTypes.source(world, ModDamageTypes.PROJECT, null);
            // The caster is damaged directly, apart from the area loop.
            SpellEffects.damage(ctx.caster(), outward, 1.5 + 3.0 * s);
            for (Entity entity : SpellEffects.entitiesAround(world, ctx.caster(), here, radius)) {
                // Area damage is 1 + 2s, scaled by each entity's falloff from the origin.
                SpellEffects.damage(entity, outward, (1.0 + 2.0 * s) * SpellEffects.falloff(here, entity, radius));
            }
            // Shards of the rune scatter in random directions.
            int shards = (int) (2 + 4 * s);
            // The shard count is truncated, so s = 0.5 gives 4 shards and s = 0.99 still gives
            // only 5.
            for (int i = 0; i < shards; i++) {
                // The x and z parts lie in [-0.5, 0.5) and y lies in [0, 0.5), so shards never
                // head downward. After normalizing, every shard leaves at speed 0.9.
                Vec3 dir = new Vec3(world.random.nextDouble() - 0.5, world.random.nextDouble() * 0.5, world.random.nextDouble() - 0.5).normalize();
                // Each shard carries half of the spell's damage and is built from the caster's own
                // rune.
                SpellProjectileEntity shard = SpellProjectileEntity.create(world, ctx.caster(), ctx.rune(), ctx.magnitude().damage() * 0.5, 1.5);
                // The position is set before the shard is added to the world, so it spawns at the
                // origin rather than at wherever create placed it.
                shard.setPos(here.x, here.y, here.z);
                shard.setDeltaMovement(dir.scale(0.9));
                world.addFreshEntity(shard);
            }
            SpellFx.nova(world, ManaManipulations.PROJECT, here, radius, 1);
        }
    }

    private static final class Unmaking implements CatastropheEffect {
        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.project.severe");
        }

        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 here = ctx.origin();
            double s = ctx.strength();
            // The radius runs from 6 blocks at s = 0 to 12 at s = 1.
            double radius = 6.0 + 6.0 * s;
            DamageSource outward = ModDamageTypes.source(world, ModDamageTypes.PROJECT, null);
            // The caster takes the brunt of it.
            SpellEffects.damage(ctx.caster(), outward, 4.0 + 5.5 * s);
            // A strong, lasting PROJECT affliction on the caster.
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.PROJECT.id(), (int) (200 + 280 * s), 3);
            // Your strength flows out with it.
            dev.solbevan.mo_mana.mana.ManaData mana = ManaManager.of(ctx.caster());
            // The drain is a share of maximum mana: 12.5% at s = 0, 25% at s = 0.5 and 37.5% at s
            // = 1.
            mana.addMana(-mana.getMaxMana() * 0.25 * (0.5 + s));
            for (Entity entity : SpellEffects.entitiesAround(world, ctx.caster(), here, radius)) {
                SpellEffects.damage(entity, outward, (2.0 + 4.0 * s) * SpellEffects.falloff(here, entity, radius));
            }
            // There are 6 to 16 shards. They get a steeper upward bias (up to 0.6), a speed of 1.2
            // and 0.8 of the spell's damage, which makes them harsher than ArcaneFeedback's
            // shards.
            int shards = (int) (6 + 10 * s);
            for (int i = 0; i < shards; i++) {
                Vec3 dir = new Vec3(world.random.nextDouble() - 0.5, world.random.nextDouble() * 0.6, world.random.nextDouble() - 0.5).normalize();
                SpellProjectileEntity shard = SpellProjectileEntity.create(world, ctx.caster(), ctx.rune(), ctx.magnitude().damage() * 0.8, 1.5);
                shard.setPos(here.x, here.y, here.z);
                shard.setDeltaMovement(dir.scale(1.2));
                world.addFreshEntity(shard);
            }
            // A tight blast at 40% of the radius plays alongside the full-radius nova.
            SpellFx.blast(world, ManaManipulations.PROJECT, here, radius * 0.4, 2);
            SpellFx.nova(world, ManaManipulations.PROJECT, here, radius, 2);
        }
    }
}
