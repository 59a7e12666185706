package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.ground.CloudType;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;
import dev.solbevan.mo_mana.spell.StatusTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Water manipulation: puts out fire, pushes targets and marks them as drowning.
 */
public class LiquefyManipulation extends ManaManipulation {
    /** Largest block reach searched when dousing fire. */
    private static final double MAX_WATER_RADIUS = 8.0;

    public LiquefyManipulation() {
        super("liquefy", 0x3FA9F5);
    }

    @Override
    public ParticleOptions trailParticle() {
        return ParticleTypes.SPLASH;
    }

    @Override
    public ParticleOptions impactParticle() {
        return ParticleTypes.BUBBLE_POP;
    }

    @Override
    public SoundEvent castSound() {
        return ModSounds.LIQUEFY_CAST;
    }

    @Override
    public SoundEvent impactSound() {
        return ModSounds.LIQUEFY_IMPACT;
    }

    @Override
    public double damageMultiplier() {
        return 0.55;
    }

    @Override
    public boolean dealsDirectDamage() {
        return false;
    }

    @Override
    public DamageSource damageSource(SpellContext ctx) {
        return ModDamageTypes.source(ctx.world(), ModDamageTypes.LIQUEFY, ctx.caster());
    }

    @Override
    public void afflict(net.minecraft.server.level.ServerLevel world, @Nullable net.minecraft.world.entity.Entity source, net.minecraft.world.entity.Entity target, SpellMagnitude magnitude, double intensity) {
        // Fire is cleared unconditionally before the push, so any hit extinguishes the target.
        target.setRemainingFireTicks(0);
        // Without a source, the push origin sits one block below the target, so the shove points
        // upward.
        net.minecraft.world.phys.Vec3 from = source == null
                ? target.position().subtract(0, 1, 0) : source.position();
        dev.solbevan.mo_mana.spell.SpellEffects.push(target, from,
                dev.solbevan.mo_mana.spell.SpellScaling.knockback(magnitude.force(), 1.9) * intensity, 0.35 * intensity);
        dev.solbevan.mo_mana.effect.ManaAfflictions.apply(target, id(),
                (int) (dev.solbevan.mo_mana.spell.SpellScaling.effectDurationTicks(magnitude.duration(), 0.6) * intensity),
                dev.solbevan.mo_mana.spell.SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    @Override
    public void affectWorld(SpellContext ctx, Vec3 center, double effectiveRadius, double power) {
        ServerLevel world = ctx.world();
        ManipulationTier tier = ctx.composition().tier();

        // Rain spans half the effective radius, 1.5 blocks above the centre, with 20 particles per
        // block of radius capped at 120. Radius 4 gives 80 particles; radius 6 or more gives 120.
        SpellFx.rain(world, ManaManipulations.LIQUEFY, center.add(0.0, 1.5, 0.0), effectiveRadius / 2.0,
                (int) Math.min(120.0, effectiveRadius * 20.0));
        if (tier == ManipulationTier.I) {
            // Tier I only lifts what a blast caught; no dousing or ground effect.
            if (ctx.composition().form().id().getPath().equals("blast")) {
                // With a power of 2 the peak lift is 0.61.
                liftCaughtEntities(ctx, center, effectiveRadius, 0.45 + power * 0.08);
            }
            return;
        }

        // From tier II on, fires within the radius are put out before the wet ground is laid.
        douse(world, center, effectiveRadius);

        MoManaConfig.GroundEffects ge = MoManaConfig.get().groundEffects;
        // Wet ground covers the full effective radius for the configured ground duration.
        GroundEffectSpawner.ground(world, center, effectiveRadius, ge.groundDurationTicks, GroundEffectType.WET);

        if (ctx.composition().form().id().getPath().equals("blast")) {
            // The base lift rises with tier: 0.75 at II and 1.05 at III, plus 0.1 per unit of power.
            liftCaughtEntities(ctx, center, effectiveRadius, (tier == ManipulationTier.II ? 0.75 : 1.05) + power * 0.1);
        }

        if (tier == ManipulationTier.III) {
            // Tier III also raises a downpour cloud, which is given both the cloud and the ground
            // durations.
            GroundEffectSpawner.cloud(world, center, effectiveRadius, ge.cloudDurationTicks, ge.groundDurationTicks, CloudType.DOWNPOUR);
        }
    }

    /** Throws everything the blast caught upward, scaled by falloff. */
    private static void liftCaughtEntities(SpellContext ctx, Vec3 center, double radius, double impulse) {
        // Entities come from the shared area query around the centre, and falloff then scales each
        // one's upward speed.
        for (Entity entity : dev.solbevan.mo_mana.spell.SpellEffects.entitiesAround(ctx.world(), ctx.caster(), center, radius)) {
            double falloff = dev.solbevan.mo_mana.spell.SpellEffects.falloff(center, entity, radius);
            Vec3 v = entity.getDeltaMovement();
            // Horizontal speed is damped to 70%, and vertical speed is only ever raised. An entity
            // already rising faster than impulse times falloff keeps its own speed.
            entity.setDeltaMovement(v.x * 0.7, Math.max(v.y, impulse * falloff), v.z * 0.7);
            // hurtMarked makes the server send the changed velocity to clients.
            entity.hurtMarked = true;
        }
    }

    /** Removes fire blocks within the radius. */
    private static void douse(ServerLevel world, Vec3 center, double radius) {
        // The search cube is capped at 8 blocks. Radius 3.2 gives reach 4 and a 9x9x9 scan of 729
        // positions, and any radius above 8 is cut to reach 8.
        int reach = (int) Math.ceil(Math.min(radius, MAX_WATER_RADIUS));
        BlockPos origin = BlockPos.containing(center);
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-reach, -reach, -reach), origin.offset(reach, reach, reach))) {
            // Trims the cube to a sphere by squared distance to each block's centre. The radius is
            // not capped here, so for large radii the cube bound is the real limit.
            if (pos.distToCenterSqr(center) > radius * radius) {
                continue;
            }
            // Only the plain fire block is matched, and it is replaced by air.
            if (world.getBlockState(pos).is(Blocks.FIRE)) {
                world.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            }
        }
    }

    @Override
    public double projectileGravity() {
        return 0.055;
    }

    @Override
    public void configureProjectile(SpellContext ctx, dev.solbevan.mo_mana.entity.SpellProjectileEntity projectile) {
        switch (ctx.composition().tier()) {
            case II -> projectile.setImpactRadius(SpellScaling.radius(ctx.area(), 0.8));
            case III -> {
                projectile.setImpactRadius(SpellScaling.radius(ctx.area(), 1.1));
                projectile.setPierce(2);
            }
            default -> {}
        }
    }

    @Override
    protected void rider(SpellContext ctx, LivingEntity target, double strength, StatusTags.Snapshot tags) {
        // Only targets implementing ManaAfflicted can be marked; others get nothing from this
        // rider.
        if (target instanceof dev.solbevan.mo_mana.effect.ManaAfflicted afflicted) {
            // Config drowning ticks times strength, truncated. With no caster no UUID is
            // recorded.
            afflicted.mo_mana$markDrowning((int) (MoManaConfig.get().tags.drowningTicks * strength),
                    ctx.caster() == null ? null : ctx.caster().getUUID());
        }
    }

    @Override
    public dev.solbevan.mo_mana.catastrophe.CatastropheTable catastropheTable() {
        // A fresh table is built per call, using the same weights as the ignite table, with the
        // mildest entry weighted highest.
        return new dev.solbevan.mo_mana.catastrophe.CatastropheTable()
                .add(new Seepage(), 3.0)
                .add(new LossOfCohesion(), 2.0, 0.35)
                .add(new TotalDissolution(), 1.5, 0.9);
    }

    /**
     * Mid-level misfire: it drains 15% of maximum mana times (0.5 + severity), afflicts and hurts
     * the caster, and pushes the caster relative to a point two blocks above the origin.
     */
    private static final class LossOfCohesion implements dev.solbevan.mo_mana.catastrophe.CatastropheEffect {
        @Override public void apply(dev.solbevan.mo_mana.catastrophe.CatastropheContext ctx) {
            net.minecraft.server.level.ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double severity = ctx.strength();
            // With 100 maximum mana, severity 0.5 leaks 15 and severity 1 leaks 22.5.
            double leak = dev.solbevan.mo_mana.mana.ManaManager.of(ctx.caster()).getMaxMana() * 0.15 * (0.5 + severity);
            // The drain is applied as a negative addMana on the same manager that supplied the
            // maximum.
            dev.solbevan.mo_mana.mana.ManaManager.of(ctx.caster()).addMana(-leak);
            dev.solbevan.mo_mana.effect.ManaAfflictions.apply(ctx.caster(), ManaManipulations.LIQUEFY.id(), (int) (140 + 220 * severity), 2);
            dev.solbevan.mo_mana.spell.SpellEffects.damage(ctx.caster(),
                    dev.solbevan.mo_mana.spell.ModDamageTypes.source(world, dev.solbevan.mo_mana.spell.ModDamageTypes.LIQUEFY, null),
                    0.5 + 1.5 * severity);
            // Push strength grows with severity, while the vertical part stays fixed at -0.2.
            dev.solbevan.mo_mana.spell.SpellEffects.push(ctx.caster(), at.add(0, 2, 0), 0.4 * severity, -0.2);
            dev.solbevan.mo_mana.spell.SpellFx.rain(world, ManaManipulations.LIQUEFY, at.add(0, 2, 0), 2.0, 150);
            dev.solbevan.mo_mana.spell.SpellFx.nova(world, ManaManipulations.LIQUEFY, at, 3.0, 1);
        }
        @Override public net.minecraft.network.chat.Component description() { return net.minecraft.network.chat.Component.translatable("catastrophe.mo_mana.liquefy"); }
    }

    /**
     * Mildest misfire: a 5% drain scaled the same way, a shorter amplifier-1 affliction and a
     * small rain burst, with no damage. Severity 0.5 leaks 5 of 100 maximum mana and afflicts for
     * 110 ticks.
     */
    private static final class Seepage implements dev.solbevan.mo_mana.catastrophe.CatastropheEffect {
        @Override public void apply(dev.solbevan.mo_mana.catastrophe.CatastropheContext ctx) {
            net.minecraft.server.level.ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double severity = ctx.strength();
            double leak = dev.solbevan.mo_mana.mana.ManaManager.of(ctx.caster()).getMaxMana() * 0.05 * (0.5 + severity);
            dev.solbevan.mo_mana.mana.ManaManager.of(ctx.caster()).addMana(-leak);
            dev.solbevan.mo_mana.effect.ManaAfflictions.apply(ctx.caster(), ManaManipulations.LIQUEFY.id(), (int) (60 + 100 * severity), 1);
            dev.solbevan.mo_mana.spell.SpellFx.rain(world, ManaManipulations.LIQUEFY, at.add(0, 1.5, 0), 0.8, 50);
        }
        @Override public net.minecraft.network.chat.Component description() { return net.minecraft.network.chat.Component.translatable("catastrophe.mo_mana.liquefy.minor"); }
    }

    /**
     * Worst misfire: a 33% drain scaled by (0.5 + severity), an amplifier-3 affliction, mining
     * fatigue and slowness, direct damage, and dousing of fire blocks around the origin.
     */
    private static final class TotalDissolution implements dev.solbevan.mo_mana.catastrophe.CatastropheEffect {
        @Override public void apply(dev.solbevan.mo_mana.catastrophe.CatastropheContext ctx) {
            net.minecraft.server.level.ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double severity = ctx.strength();
            // At severity 1, the leak is 49.5 of 100 maximum mana.
            double leak = dev.solbevan.mo_mana.mana.ManaManager.of(ctx.caster()).getMaxMana() * 0.33 * (0.5 + severity);
            dev.solbevan.mo_mana.mana.ManaManager.of(ctx.caster()).addMana(-leak);
            dev.solbevan.mo_mana.effect.ManaAfflictions.apply(ctx.caster(), ManaManipulations.LIQUEFY.id(), (int) (260 + 340 * severity), 3);
            // Both vanilla effects use amplifier 2, and their durations grow separately with
            // severity.
            dev.solbevan.mo_mana.spell.SpellEffects.applyStatus(ctx.caster(), net.minecraft.world.effect.MobEffects.DIG_SLOWDOWN, (int) (200 + 260 * severity), 2);
            dev.solbevan.mo_mana.spell.SpellEffects.applyStatus(ctx.caster(), net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, (int) (160 + 200 * severity), 2);
            // This damage source records no attacker.
            dev.solbevan.mo_mana.spell.SpellEffects.damage(ctx.caster(),
                    dev.solbevan.mo_mana.spell.ModDamageTypes.source(world, dev.solbevan.mo_mana.spell.ModDamageTypes.LIQUEFY, null),
                    2.0 + 3.5 * severity);
            // The douse radius of 4 plus 4 per unit of severity reaches the 8-block cube cap at
            // severity 1, so higher severities scan no farther.
            douse(world, at, 4.0 + 4.0 * severity);
            dev.solbevan.mo_mana.spell.SpellFx.rain(world, ManaManipulations.LIQUEFY, at.add(0, 2.5, 0), 3.0, 300);
            dev.solbevan.mo_mana.spell.SpellFx.nova(world, ManaManipulations.LIQUEFY, at, 5.0, 2);
        }
        @Override public net.minecraft.network.chat.Component description() { return net.minecraft.network.chat.Component.translatable("catastrophe.mo_mana.liquefy.severe"); }
    }
}
