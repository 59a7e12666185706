package dev.solbevan.mo_mana.manipulation;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflicted;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.rune.AffectedTracker;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellParticleEffects;
import dev.solbevan.mo_mana.spell.SpellScaling;
import dev.solbevan.mo_mana.spell.StatusTags;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A family of motion. One subclass per verb.
 *
 * <p>A manipulation is a stateless value describing behaviour, shared by every spell that uses it.
 *
 * <h2>Override granularity</h2>
 * Only {@link #trailParticle()}, {@link #damageSource(SpellContext)} and {@link #catastropheTable()}
 * are mandatory. Every other hook has a working default that does nothing or does something
 * generic.
 */
public abstract class ManaManipulation {

    private final ResourceLocation id;
    private final int color;

    /**
     * The path becomes the id, and the id's bare path is the key for the config lookups,
     * translation keys, rune id and structure block below. A subclass's path must therefore match
     * those keys exactly.
     */
    protected ManaManipulation(String path, int color) {
        this.id = MoMana.id(path);
        this.color = color;
    }

    /** Stable, namespaced identifier (e.g. {@code mo_mana:mobilize}). */
    public final ResourceLocation id() {
        return id;
    }

    /**
     * The magnitude axis this family emphasises as it grows across tiers, read from the config by
     * this family's path. {@code null} grows every axis evenly, which is also the fallback for a
     * name the config misspells.
     */
    public dev.solbevan.mo_mana.spell.SpellMagnitude.Axis tierEmphasis() {
        // The lookup uses the bare path, such as "mobilize", not the namespaced id. It is read on
        // every call rather than cached.
        String name = dev.solbevan.mo_mana.config.MoManaConfig.get().magnitude.tierEmphasis.get(id.getPath());
        if (name == null) return null;
        try {
            // Upper-cased with the root locale, so the config's casing does not matter and no
            // locale-specific casing rule can change the name.
            return dev.solbevan.mo_mana.spell.SpellMagnitude.Axis.valueOf(name.toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            dev.solbevan.mo_mana.MoMana.LOGGER.warn("Unknown tier emphasis '{}' for {}; growing every axis evenly.", name, id);
            return null;
        }
    }

    /**
     * What a stroke of this family costs, as a multiple of the plain one, read from
     * {@code mana.familyManaCost} by this family's path.
     *
     * <p>The default is the plain commitment.
     */
    public double manaCostMultiplier() {
        Double configured = dev.solbevan.mo_mana.config.MoManaConfig.get().mana.familyManaCost.get(id.getPath());
        if (configured == null) return 1.0;
        // Negative or non-finite values are rejected in favour of the plain commitment.
        if (configured < 0 || Double.isNaN(configured) || Double.isInfinite(configured)) {
            dev.solbevan.mo_mana.MoMana.LOGGER.warn("mana.familyManaCost for {} is {}; charging the plain commitment.", id, configured);
            return 1.0;
        }
        return configured;
    }

    /** Color for this family, as a packed RGB integer. */
    public final int color() {
        return color;
    }

    /** Translated player-facing name of this family. */
    public Component displayName() {
        return Component.translatable("manipulation.mo_mana." + id.getPath());
    }

    /** Translated verb for this family, for sentences formed around it. */
    public Component verb() {
        return Component.translatable("manipulation.mo_mana." + id.getPath() + ".verb");
    }

    /** The rune id that teaches this family, under {@code manipulation/}. */
    public final ResourceLocation runeId() {
        // Shares the family's namespace but adds a manipulation/ prefix, so it never equals id().
        return MoMana.id("manipulation/" + id.getPath());
    }

    /** Primary particle emitted along the spell's path. */
    public abstract ParticleOptions trailParticle();

    /** Particle shown on impact. Defaults to the trail particle. */
    public ParticleOptions impactParticle() {
        return trailParticle();
    }

    // Sound hooks. The defaults are the shared mana sounds; a family overrides them with its own.
    public net.minecraft.sounds.SoundEvent castSound() { return dev.solbevan.mo_mana.sound.ModSounds.PROJECT_CAST; }
    public net.minecraft.sounds.SoundEvent impactSound() { return dev.solbevan.mo_mana.sound.ModSounds.PROJECT_IMPACT; }
    public net.minecraft.sounds.SoundEvent chargeStartSound() { return dev.solbevan.mo_mana.sound.ModSounds.CHARGE_START_MANA; }
    public net.minecraft.sounds.SoundEvent chargeHoldSound() { return dev.solbevan.mo_mana.sound.ModSounds.CHARGE_HOLD_MANA; }

    /** Spawn one step of the traveling projectile's wake. Default: a thin wisp along the path. */
    public void spawnTrail(ServerLevel world, Vec3 pos, double power) {
        // Gives 2 to 10 particles: the power term is capped at 8 and truncated. Power 1.3 gives 2
        // + 2 = 4.
        SpellFx.wisp(world, this, pos, 0.08, 2 + (int) Math.min(8, power * 2));
    }

    /** Spawn the burst when the projectile bursts. Default: a small explosion scaled to the radius. */
    public void spawnImpact(ServerLevel world, Vec3 pos, double radius, double power) {
        // Never smaller than 0.5. Radius 2 gives a size of 1.2.
        SpellFx.explosion(world, this, pos, Math.max(0.5, radius * 0.6), 0);
    }

    /**
     * Multiplier applied to this manipulation's base damage, combined in
     * {@link SpellScaling#damage(double, double)}.
     */
    public double damageMultiplier() { return 1.0; }

    /** The damage source this manipulation's strikes carry, built per strike. */
    public abstract net.minecraft.world.damagesource.DamageSource damageSource(SpellContext context);

    /** Whether {@link #affectEntity} deals damage before applying the signature effect. */
    public boolean dealsDirectDamage() {
        return true;
    }

    /** Applies only the signature effect, without any damage. */
    public final void affectEntityWithoutDamage(SpellContext context, Entity target, double power, double intensity) {
        applySignatureEffect(context, target, power, intensity);
    }

    /**
     * Damages the target, scaled by its status tags, if this family deals direct damage, then
     * applies the signature effect.
     */
    public void affectEntity(SpellContext context, Entity target, double power, double intensity) {
        // The tag multiplier is keyed by this family's path and the target's current tags. Amount
        // = scaled damage × intensity × tag multiplier.
        double tagMult = dev.solbevan.mo_mana.spell.StatusTags.damageMultiplier(id().getPath(), dev.solbevan.mo_mana.spell.StatusTags.of(target));
        double amount = dev.solbevan.mo_mana.spell.SpellScaling.damage(power, damageMultiplier()) * intensity * tagMult;
        // Damage lands before the signature effect, so the affliction from this strike cannot
        // change this strike's tag multiplier.
        if (dealsDirectDamage()) dev.solbevan.mo_mana.spell.SpellEffects.damage(target, damageSource(context), amount);
        applySignatureEffect(context, target, power, intensity);
    }

    /** The family's own effect on a target. Default: none. */
    public void afflict(ServerLevel world, @Nullable Entity source, Entity target, SpellMagnitude magnitude,
            double intensity) {}

    /**
     * Whether striking this target counts as practice: a living target other than the caster, not
     * an armour stand, not the caster's pet or ally, and not already afflicted by this family.
     */
    protected boolean countsAsPractice(SpellContext context, LivingEntity target) {
        // The caster, dead targets and armour stands never count.
        if (target != context.caster() && target.isAlive() && !(target instanceof ArmorStand)) {
            // Only a pet whose owner is this very caster is excluded; another player's pet still
            // counts.
            if (target instanceof OwnableEntity tame && tame.getOwner() == context.caster()) {
                return false;
            }
            if (context.caster().isAlliedTo(target)) {
                return false;
            }
            // A target already carrying this family's affliction earns nothing, so re-striking the
            // same target gives no practice.
            return !(target instanceof ManaAfflicted afflicted && afflicted.mo_mana$hasAffliction(id()));
        }
        return false;
    }

    /**
     * A quick cast at the aimed entity, or at the aimed position when no living entity is aimed at.
     * Returns whether it counts as practice.
     */
    public boolean quickCast(SpellContext context) {
        Entity target = context.targetEntity();
        // A null target, a non-living entity or the caster falls through to the position branch.
        if (target instanceof LivingEntity living && living != context.caster()) {
            // Judged before the verb lands, so this cast's own affliction does not count against it.
            boolean counts = countsAsPractice(context, living);
            applyVerb(context, living, 1.0, 1.0);
            // Tracked for the full unscaled effect duration of this cast's magnitude.
            AffectedTracker.note(living, context.caster(), this,
                    SpellScaling.effectDurationTicks(context.magnitude().duration(), 1.0));
            // The impact is drawn at mid-height of the target's bounding box, not at its feet.
            spawnImpact(context, living.position().add(0.0, living.getBbHeight() * 0.5, 0.0), 0.6, context.power());
            return counts;
        }
        Vec3 at = context.targetPosition();
        // A cast at a position uses radius 1.0 for the world effect but 0.6 for particles, and
        // never counts as practice.
        affectWorld(context, at, 1.0, context.power());
        spawnImpact(context, at, 0.6, context.power());
        return false;
    }

    /**
     * A non-terminal rune applies the verb at the configured second-stroke strength to living
     * targets; otherwise the plain affliction is applied.
     */
    protected void applySignatureEffect(SpellContext context, Entity target, double power, double intensity) {
        // Only the non-terminal path goes through applyVerb, so only it runs the rider and scales
        // by the second-stroke strength. A terminal rune or a non-living target gets plain
        // afflict.
        if (!context.rune().isTerminal() && target instanceof LivingEntity living) {
            applyVerb(context, living, MoManaConfig.get().tags.secondStrokeStrength, intensity);
            return;
        }
        afflict(context.world(), context.caster(), target, context.magnitude(), intensity);
    }

    /** Afflicts the target, then runs the rider with the status tags taken before the affliction. */
    protected final void applyVerb(SpellContext context, LivingEntity target, double strength, double intensity) {
        // Taken before afflict, so the rider sees the target's tags as they were before this
        // stroke.
        StatusTags.Snapshot before = StatusTags.of(target);
        // Strength folds into intensity. Intensity 0.8 at strength 0.5 afflicts at 0.4.
        afflict(context.world(), context.caster(), target, context.magnitude(), intensity * strength);
        rider(context, target, strength, before);
    }

    /** Extra behaviour after the verb lands. Default: none. */
    protected void rider(SpellContext context, LivingEntity target, double strength, StatusTags.Snapshot before) {}

    /** The spell's effect on the world around an impact. Default: none. */
    public void affectWorld(SpellContext context, Vec3 center, double radius, double power) {}

    /** The effect of a projectile's impact. Defaults to {@link #affectWorld}. */
    public void affectProjectileImpact(SpellContext context, SpellProjectileEntity projectile, Vec3 center, double radius, double power) {
        // Unless overridden, a projectile impact behaves exactly like a world effect at the same
        // centre.
        affectWorld(context, center, radius, power);
    }

    /** Adjusts a summon made with this family. Default: none. */
    public void decorateSummon(SpellContext context, net.minecraft.world.entity.Mob summon) {}

    /** Gravity applied to this family's projectiles. */
    public double projectileGravity() {
        return 0.03;
    }

    /** Adjusts a projectile of this family before it launches. Default: none. */
    public void configureProjectile(SpellContext context, SpellProjectileEntity projectile) {}

    /** Which block a structure of this family raises at the given tier. */
    public net.minecraft.world.level.block.state.BlockState structureBlock(ManipulationTier tier, double power) {
        return ModBlocks.state(id, tier);
    }

    /** The impact particles a cast of this family makes. */
    public void spawnImpact(SpellContext context, Vec3 pos, double radius, double power) {
        // This overload and the ServerLevel one are separate methods, so overriding one leaves the
        // other unchanged. quickCast uses this one.
        SpellParticleEffects.impact(context, pos, radius, power);
    }

    /** What can happen when a casting of this family goes wrong. */
    public abstract dev.solbevan.mo_mana.catastrophe.CatastropheTable catastropheTable();

    @Override
    public String toString() {
        return "ManaManipulation[" + id + "]";
    }
}
