package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheEffect;
import dev.solbevan.mo_mana.catastrophe.CatastropheTable;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.ManaArcs;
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

/** Manipulation of instability and imbalance. */
public class DestabilizeManipulation extends ManaManipulation {
    public DestabilizeManipulation() {
        super("destabilize", 0xC8A2FF);
    }

    @Override public ParticleOptions trailParticle() { return ParticleTypes.ELECTRIC_SPARK; }
    @Override public ParticleOptions impactParticle() { return ParticleTypes.FIREWORK; }
    @Override public SoundEvent castSound() { return ModSounds.DESTABILIZE_CAST; }
    @Override public SoundEvent chargeStartSound() { return ModSounds.CHARGE_START_ELECTRIC; }
    @Override public SoundEvent chargeHoldSound() { return ModSounds.CHARGE_HOLD_ELECTRIC; }
    @Override public SoundEvent impactSound() { return ModSounds.DESTABILIZE_IMPACT; }
    @Override public double damageMultiplier() { return 1.30; }

    @Override
    public DamageSource damageSource(SpellContext context) {
        return ModDamageTypes.source(context.world(), ModDamageTypes.DESTABILIZE, context.caster());
    }

    @Override
    public void affectEntity(SpellContext context, Entity target, double power, double intensity) {
        // A null synergy means nothing special lies under the target, so the hit goes through the
        // base class unchanged.
        GroundSynergy synergy = GroundSynergy.under(target, this);
        if (synergy == null) {
            super.affectEntity(context, target, power, intensity);
            return;
        }
        // Synergizing ground under the target makes for a heavier hit.
        super.affectEntity(context, target, power * Math.max(1.0, synergy.multiplier()), intensity);
        // The Math.max above means a synergy can only strengthen the hit. A multiplier of 0.8
        // leaves power 10 at 10, while 1.5 turns it into 15. The announcement happens only on this
        // synergy path, after the boosted hit.
        synergy.announce(context.world(), target.position(), context.caster());
    }

    @Override
    public void afflict(ServerLevel world, @Nullable Entity source, Entity target, SpellMagnitude magnitude, double intensity) {
        // Duration is the scaled base with factor 0.5, times intensity, truncated to an int. If
        // effectDurationTicks returns 100 and intensity is 0.7, the affliction lasts 70 ticks.
        int ticks = (int) (SpellScaling.effectDurationTicks(magnitude.duration(), 0.5) * intensity);
        ManaAfflictions.apply(target, id(), ticks, SpellScaling.afflictionAmplifier(magnitude, intensity));
    }

    @Override
    public void affectWorld(SpellContext context, Vec3 center, double radius, double power) {
        ServerLevel world = context.world();
        ManipulationTier tier = context.composition().tier();
        // Column height grows with radius but is capped at 8. Radius 2 gives 5, and radius 6 would
        // give 9 but is clamped to 8.
        ManaArcs.column(world, center, Math.min(8.0, 3.0 + radius), tier.ordinal());
        // The energized area is wider than the spell radius by one plus the tier's ordinal, and
        // its lifetime comes from config.
        GroundEffectSpawner.energize(world, center, radius + 1.0 + tier.ordinal(), MoManaConfig.get().groundEffects.groundDurationTicks);
        if (tier == ManipulationTier.I) return;
        // The chain starts slightly above the impact point, and each later arc starts where the
        // previous one ended.
        Vec3 previous = center.add(0, 0.4, 0);
        int chained = 0;
        for (Entity nearby : SpellEffects.entitiesAround(world, context.caster(), center, radius)) {
            // Each arc ends at 55% of the entity's bounding-box height, and that point becomes the
            // start of the next arc. The arcs therefore form one path hopping between entities in
            // the order entitiesAround returns them.
            Vec3 next = nearby.position().add(0, nearby.getBbHeight() * 0.55, 0);
            ManaArcs.draw(world, previous, next, tier.ordinal());
            previous = next;
            // The pre-increment counts the entity just drawn. The cap is 3 + 2 × ordinal, so
            // ordinal 1 allows 5 hops and ordinal 2 allows 7.
            if (++chained >= 3 + tier.ordinal() * 2) break;
        }
    }

    @Override public double projectileGravity() { return 0.008; }

    @Override
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {
        projectile.setChain(context.composition().tier().ordinal() + 1, 6.0); // one leap per tier
        switch (context.composition().tier()) {
            case I -> { }
            case II -> projectile.setPierce(1);
            case III -> {
                projectile.setPierce(2);
                projectile.setHoming(true);
            }
        }
    }

    @Override
    protected void rider(SpellContext context, LivingEntity target, double strength, StatusTags.Snapshot before) {
        // Only hits with strength above 1.0 add the slowness rider, using the fixed values 12 and
        // 3. Weaker hits add nothing.
        if (strength > 1.0) SpellEffects.applyStatus(target, MobEffects.MOVEMENT_SLOWDOWN, 12, 3);
    }

    @Override
    public CatastropheTable catastropheTable() {
        // Weights fall from 3.0 to 1.5 while the effects grow harsher, so the mild shock has the
        // largest weight.
        return new CatastropheTable()
                .add(new StaticShock(), 3.0)
                .add(new UncontrolledDischarge(), 2.0, 0.35)
                .add(new ChainDetonation(), 1.5, 0.9);
    }

    // --- Catastrophes -------------------------------------------------------------

    /** A small self-inflicted shock. */
    private static final class StaticShock implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            // Everything scales with strength. At strength 1 the column is 5, the caster takes 2.5
            // damage and the affliction lasts 100 ticks at amplifier 1.
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();
            ManaArcs.column(world, at, 3.0 + 2.0 * strength, 1);
            SpellEffects.damage(ctx.caster(), ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, null), 1.0 + 1.5 * strength);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.DESTABILIZE.id(), (int) (40.0 + 60.0 * strength), 1);
            SpellFx.pulse(world, ManaManipulations.DESTABILIZE, at, 1.0);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.destabilize.minor");
        }
    }

    /** The containment fails and the stored instability scatters around you. */
    private static final class UncontrolledDischarge implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();
            // The damage radius grows with strength. At strength 0.5 it is 5, the caster takes
            // 3.25 damage and the affliction lasts 150 ticks.
            double radius = 3.0 + 4.0 * strength;
            ManaArcs.column(world, at, 8.0 + 4.0 * strength, 3);
            // One source with no causing entity is shared by the caster's damage and every nearby
            // hit.
            DamageSource source = ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, null);
            SpellEffects.damage(ctx.caster(), source, 1.5 + 3.5 * strength);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.DESTABILIZE.id(), (int) (80.0 + 140.0 * strength), 2);
            for (Entity nearby : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {
                // Nearby damage is the base 1 + 3 × strength scaled by falloff from the origin. At
                // strength 0.5 that base is 2.5 before falloff.
                SpellEffects.damage(nearby, source, (1.0 + 3.0 * strength) * SpellEffects.falloff(at, nearby, radius));
            }
            SpellFx.nova(world, ManaManipulations.DESTABILIZE, at, radius, 1);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.destabilize");
        }
    }

    /** The cast collapses into a chained detonation that punishes you most. */
    private static final class ChainDetonation implements CatastropheEffect {
        @Override
        public void apply(CatastropheContext ctx) {
            ServerLevel world = ctx.world();
            Vec3 at = ctx.origin();
            double strength = ctx.strength();
            // This is the largest of the three catastrophes. At strength 1 the radius is 14, the
            // column is 20, the caster takes 8.5 damage and the affliction lasts 400 ticks at
            // amplifier 3.
            double radius = 7.0 + 7.0 * strength;
            ManaArcs.column(world, at, 14.0 + 6.0 * strength, 5);
            DamageSource source = ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, null);
            SpellEffects.damage(ctx.caster(), source, 3.5 + 5.0 * strength);
            ManaAfflictions.apply(ctx.caster(), ManaManipulations.DESTABILIZE.id(), (int) (160.0 + 240.0 * strength), 3);
            for (Entity nearby : SpellEffects.entitiesAround(world, ctx.caster(), at, radius)) {
                ManaArcs.draw(world, at, nearby.position().add(0, nearby.getBbHeight() * 0.5, 0), 2);
                // The falloff is computed once and reused for both damage and affliction length.
                // At f = 0.5 a target at strength 1 takes 3 damage and gets 60 affliction ticks.
                double f = SpellEffects.falloff(at, nearby, radius);
                SpellEffects.damage(nearby, source, (2.0 + 4.0 * strength) * f);
                ManaAfflictions.apply(nearby, ManaManipulations.DESTABILIZE.id(), (int) (120.0 * f), 2);
            }
            // A burst at 60% of the radius is followed by a nova across the full radius.
            SpellFx.explosion(world, ManaManipulations.DESTABILIZE, at, radius * 0.6, 2);
            SpellFx.nova(world, ManaManipulations.DESTABILIZE, at, radius, 2);
        }

        @Override
        public Component description() {
            return Component.translatable("catastrophe.mo_mana.destabilize.severe");
        }
    }
}
