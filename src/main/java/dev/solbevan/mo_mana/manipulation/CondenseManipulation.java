package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.rune.AffectedTracker;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;
import dev.solbevan.mo_mana.spell.StatusTags;
import dev.solbevan.mo_mana.world.ConjuredStructureManager;
import dev.solbevan.mo_mana.world.DripstoneStorms;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Condense — dense, compacted force (packed stone). Mid-weight and arcing, it slams
 * a target's fall or impales them instead, and grows structures from the compacted
 * material.
 */
public class CondenseManipulation extends ManaManipulation {

    /** Share of the quick-cast blow that a slam turns into fall distance. */
    private static final double SLAM_SHARE = 0.6;
    /** Share of the quick-cast blow that an impale or strike deals directly. */
    private static final double SPIKE_SHARE = 0.35;
    /** Downward velocity a Condense slam drives the target at (blocks/tick). */
    private static final double SLAM_SPEED = 1.6;

    public CondenseManipulation() {
        super("condense", 0x8B6A45);
    }

    @Override
    public ParticleOptions trailParticle() {
        return new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState());
    }

    @Override
    public ParticleOptions impactParticle() {
        return new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState());
    }

    @Override
    public SoundEvent castSound() {
        return ModSounds.CONDENSE_CAST;
    }

    @Override
    public SoundEvent impactSound() {
        return ModSounds.CONDENSE_IMPACT;
    }

    @Override
    public double damageMultiplier() {
        return 1.05;
    }

    @Override
    public DamageSource damageSource(SpellContext context) {
        return ModDamageTypes.source(context.world(), ModDamageTypes.CONDENSE, context.caster());
    }

    @Override
    public void afflict(ServerLevel world, @Nullable Entity source, Entity target,
                        SpellMagnitude magnitude, double intensity) {
        // Truncates to whole ticks; an intensity of 0 gives a 0-tick affliction.
        int ticks = (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 1.0) * intensity);
        ManaAfflictions.apply(target, id(), ticks, SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    /** The ways Condense's first quick-cast blow can land. */
    public enum FirstStrokeVerb {
        IMPALE,
        SLAM,
        STRIKE
    }

    /**
     * How Condense's first blow lands on a target — a slam while it is airborne, an
     * impalement while it stands on the ground, or a plain strike when it cannot be impaled.
     *
     * @param landedOnGround whether the target already stands on the ground
     * @param impalable      whether {@link SpellProjectileEntity#canImpale} accepts it
     */
    public static FirstStrokeVerb firstStrokeVerb(boolean landedOnGround, boolean impalable) {
        // An airborne target is always slammed, whether or not it could be impaled.
        if (!landedOnGround) return FirstStrokeVerb.SLAM;
        return impalable ? FirstStrokeVerb.IMPALE : FirstStrokeVerb.STRIKE;
    }

    /**
     * The quick-cast slam: a drop of at least three blocks, plus the share of the blow
     * the slam carries (capped by the configured maximum slam damage).
     */
    public static double slamFallDistance(double power, double damageMultiplier) {
        // The cap applies only to the slam's share, not to the 3-block base, so the result never
        // drops below 3.
        double blow = Math.min(MoManaConfig.get().scaling.maxSlamDamage,
                SpellScaling.damage(power, damageMultiplier) * SLAM_SHARE);
        // Negative blows are clamped to 0; e.g. a blow of 4.5 under the cap gives a 7.5-block
        // fall.
        return 3.0 + Math.max(0.0, blow);
    }

    @Override
    public boolean quickCast(SpellContext context) {
        // Non-living targets and the caster themselves fall back to the base quick cast.
        if (!(context.targetEntity() instanceof LivingEntity victim) || victim == context.caster()) {
            return super.quickCast(context);
        }
        ServerLevel world = context.world();
        double damage = SpellScaling.damage(context.power(), damageMultiplier());
        FirstStrokeVerb verb = firstStrokeVerb(victim.onGround(), SpellProjectileEntity.canImpale(victim));
        // Evaluated before any affliction or damage, so it sees the victim as it was before the
        // blow.
        boolean gainsPractice = countsAsPractice(context, victim);

        // Every first blow afflicts the target and marks it as affected.
        afflict(world, context.caster(), victim, context.magnitude(), 1.0);
        AffectedTracker.note(victim, context.caster(), this,
                SpellScaling.effectDurationTicks(context.magnitude().duration(), 1.0));

        switch (verb) {
            case IMPALE -> {
                // Damage lands before the skewer attempt and is kept even if skewering fails.
                SpellEffects.damage(victim, damageSource(context), damage * SPIKE_SHARE);
                // A failed skewer skips the sound and particles but still reports practice.
                if (!SpellProjectileEntity.skewer(context, victim)) return gainsPractice;
                world.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                        SoundEvents.POINTED_DRIPSTONE_LAND, SoundSource.BLOCKS, 1.0F, 0.8F);
                SpellFx.burst(world, ManaManipulations.CONDENSE, victim.position(), 1.2, 24);
            }
            case SLAM -> {
                victim.setDeltaMovement(0, -SLAM_SPEED, 0);
                // Flags the entity so the forced downward velocity is sent to clients.
                victim.hurtMarked = true;
                // Takes the larger value so an already longer fall is never shortened.
                victim.fallDistance = Math.max(victim.fallDistance,
                        (float) slamFallDistance(context.power(), damageMultiplier()));
                world.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                        SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.0F, 0.7F);
                SpellFx.burst(world, ManaManipulations.CONDENSE,
                        new Vec3(victim.getX(), victim.getY(0.5), victim.getZ()), 1.0, 20);
            }
            // STRIKE deals the same share as IMPALE but without skewering or effects.
            case STRIKE -> // Grounded but not impalable — a straight blow.
                SpellEffects.damage(victim, damageSource(context), damage * SPIKE_SHARE);
        }
        return gainsPractice;
    }

    @Override
    public double projectileGravity() {
        return 0.09;
    }

    @Override
    public void affectWorld(SpellContext context, Vec3 center, double radius, double power) {
        String formId = context.composition().form().id().getPath();
        ManipulationTier tier = context.composition().tier();
        for (Entity entity : SpellEffects.entitiesAround(context.world(), context.caster(), center, radius)) {
            double falloff = SpellEffects.falloff(center, entity, radius);
            Vec3 inward = center.subtract(entity.position());
            if (formId.equals("blast")) {
                entity.push(0.0, (0.25 + 0.22 * (tier.ordinal() + 1)) * falloff, 0.0);
            } else if (formId.equals("nova") && inward.lengthSqr() > 1.0e-4) {
                if (tier == ManipulationTier.I) {
                    entity.push(0.0, 0.18 * falloff, 0.0);
                } else {
                    // dir points from the entity toward the centre, so tier II's negative strength
                    // pushes away and tier III pulls in.
                    Vec3 dir = inward.normalize();
                    double strength = (tier == ManipulationTier.II ? -0.35 : 0.42) * falloff;
                    entity.push(dir.x * strength, 0.12 * falloff, dir.z * strength);
                }
            }
            // Set for every entity in range, including ones no branch pushed.
            entity.hurtMarked = true;
        }
        // Every impact also stirs dripstone around the center.
        disturbTheStone(context, center, radius, tier);
    }

    /**
     * Schedules a dripstone rain and a dripstone wave around the impact, passing along
     * the caster's id (or {@code null} when there is no caster).
     */
    private static void disturbTheStone(SpellContext context, Vec3 center, double radius, ManipulationTier tier) {
        // A missing caster is passed on as a null disturber rather than skipping the storm.
        UUID disturber = context.caster() == null ? null : context.caster().getUUID();
        DripstoneStorms.rain(context.world(), center, radius, tier, disturber);
        DripstoneStorms.wave(context.world(), center, radius, tier, disturber);
    }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
        // Every Condense projectile impales, whatever the tier.
        projectile.setImpaling(true);
        projectile.setEmbed(20, 4); // and lodges in what it cannot carry
        switch (context.composition().tier()) {
            // Tier III's radius factor of 1.15 is nearly three times tier II's 0.4.
            case I -> projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.3));
            case II -> projectile.setImpactRadius(SpellScaling.radius(context.area(), 0.4));
            case III -> projectile.setImpactRadius(SpellScaling.radius(context.area(), 1.15));
        }
    }

    @Override
    public void affectProjectileImpact(SpellContext context, SpellProjectileEntity projectile,
                                       Vec3 at, double radius, double power) {
    }

    @Override
    protected void rider(SpellContext context, LivingEntity target, double strength, StatusTags.Snapshot before) {
        // Only strengths above 1.0 slow; e.g. a strength of 2.0 gives 60 ticks at amplifier 3.
        if (strength > 1.0) {
            SpellEffects.applyStatus(target, MobEffects.MOVEMENT_SLOWDOWN, (int) (30 * strength), 3);
        }
    }

    // ---- catastrophe ------------------------------------------------------

    @Override
    public dev.solbevan.mo_mana.catastrophe.CatastropheTable catastropheTable() {
        return new dev.solbevan.mo_mana.catastrophe.CatastropheTable()
                .add(new Gritstorm(), 3)
                .add(new ErraticSolidification(), 2, 0.35)
                .add(new Entombment(), 1.5, 0.90);
    }

    /** Blindness, slowness, a little damage and a falling shower. */
    private static final class Gritstorm implements dev.solbevan.mo_mana.catastrophe.CatastropheEffect {
        @Override
        public void apply(dev.solbevan.mo_mana.catastrophe.CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double s = ctx.strength();
            // Durations grow with strength; at strength 1.0, 120 ticks of blindness and 150 of
            // slowness.
            SpellEffects.applyStatus(ctx.caster(), MobEffects.BLINDNESS, (int) (50 + 70 * s), 0);
            SpellEffects.applyStatus(ctx.caster(), MobEffects.MOVEMENT_SLOWDOWN, (int) (60 + 90 * s), 1);
            // The source has no attacker, so the caster is hurt by their own catastrophe without
            // being credited with the hit.
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.CONDENSE, null), 0.5 + 1.0 * s);
            SpellFx.rain(world, ManaManipulations.CONDENSE, at.add(0, 2, 0), 1.5, 40);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.condense.minor");
        }
    }

    /** Erratic Solidification — the field forgets which mass it was meant to hold and hardens around *you*. */
    private static final class ErraticSolidification implements dev.solbevan.mo_mana.catastrophe.CatastropheEffect {
        @Override
        public void apply(dev.solbevan.mo_mana.catastrophe.CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            ConjuredStructureManager manager = ConjuredStructureManager.get(world);
            BlockPos centre = ctx.caster().blockPosition();
            // At strength 0.5 the structure lasts 180 ticks, matching the affliction below.
            int ttl = (int) (80 + 200 * ctx.strength());
            ConjuredStructureManager.Structure structure =
                    manager.newStructure(world, ctx.caster().getUUID(), ctx.manipulation().id(), ttl);
            // A shell around the caster that leaves the caster's own two blocks open.
            for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, -1, -1), centre.offset(1, 2, 1))) {
                boolean column = pos.getX() == centre.getX() && pos.getZ() == centre.getZ()
                        && pos.getY() >= centre.getY() && pos.getY() <= centre.getY() + 1;
                // Occupied non-replaceable blocks are left as they are, so the shell can have
                // gaps.
                if (column || !world.getBlockState(pos).canBeReplaced()) continue;
                // betweenClosed reuses one mutable position, so each stored position must be
                // copied with immutable().
                manager.place(world, structure, pos.immutable(),
                        ctx.manipulation().structureBlock(ManipulationTier.III, 1.0 + ctx.strength()));
            }
            // Commit follows only after every block is placed, so the structure is registered
            // whole.
            manager.commit(world, structure);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.CONDENSE.id(), ttl, 2);
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.CONDENSE, null),
                    1.0 + 1.5 * ctx.strength());
            Vec3 at = ctx.origin();
            SpellFx.explosion(world, ManaManipulations.CONDENSE, at, 2.0, 1);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.condense");
        }
    }

    /** Entombment — solid ground closes over your head and suffocates you in stone and silence. */
    private static final class Entombment implements dev.solbevan.mo_mana.catastrophe.CatastropheEffect {
        @Override
        public void apply(dev.solbevan.mo_mana.catastrophe.CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            ConjuredStructureManager manager = ConjuredStructureManager.get(world);
            BlockPos centre = ctx.caster().blockPosition();
            double s = ctx.strength();
            // At strength 0.5 the tomb lasts 400 ticks; mining fatigue and the affliction share
            // that length.
            int ttl = (int) (200 + 400 * s);
            ConjuredStructureManager.Structure structure =
                    manager.newStructure(world, ctx.caster().getUUID(), ctx.manipulation().id(), ttl);
            // A full shell around the head: walled in, ceilinged, until it crumbles.
            for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-2, -1, -2), centre.offset(2, 3, 2))) {
                if (!world.getBlockState(pos).canBeReplaced()) continue;
                manager.place(world, structure, pos.immutable(),
                        ctx.manipulation().structureBlock(ManipulationTier.III, 2.0 + s));
            }
            manager.commit(world, structure);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.CONDENSE.id(), ttl, 3);
            SpellEffects.applyStatus(ctx.caster(), MobEffects.DIG_SLOWDOWN, ttl, 2); // and you cannot dig your way out
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.CONDENSE, null),
                    3.0 + 4.0 * s);
            Vec3 at = ctx.origin();
            SpellFx.explosion(world, ManaManipulations.CONDENSE, at, 3.0, 2);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.condense.severe");
        }
    }
}
