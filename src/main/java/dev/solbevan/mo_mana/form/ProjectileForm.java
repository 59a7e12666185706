/*
 * Launches a spell's charge as a projectile entity, and on a catastrophe fires a weaker copy off
 * in a random direction. cast scales power for hand-emitted shots, configures the entity from the
 * composition, lets the manipulation adjust it, then sets position and velocity, optionally starts
 * tracking, spawns it and plays the cast sound. adjustCatastrophe passes the catastrophe context
 * through untouched. applyFormCatastrophe builds the stray projectile from the catastrophe's own
 * rune, mana, tier and magnitude.
 */
package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Releases the charge as a physical, tiered projectile. The catastrophe of a projectile is its own body. */
public class ProjectileForm extends SpellForm {
    public ProjectileForm() {
        super("projectile");
    }

    @Override
    public boolean cast(SpellContext context) {
        ServerLevel world = context.world();
        ManaManipulation manipulation = context.composition().manipulation();
        double power = context.power();
        // A non-terminal rune counts as hand-emitted. Its power is scaled by the configured
        // multiplier, clamped at zero so a negative setting gives zero power rather than negative
        // power; e.g. power 10 with multiplier 0.5 gives 5.
        boolean handEmitted = !context.rune().isTerminal();
        if (handEmitted) {
            power *= Math.max(0.0, MoManaConfig.get().casting.strokeBPowerMultiplier);
        }
        SpellProjectileEntity projectile = new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), world);
        projectile.setOwner(context.caster());
        // Hand-emitted shots get an area argument of 0. Others get the area scaled at factor 0.45.
        // The last argument is fixed at 160 here and 120 for the catastrophe shot.
        projectile.configure(context.composition(), power,
                handEmitted ? 0 : SpellScaling.radius(context.area(), 0.45),
                manipulation.projectileGravity(), 160);
        // This runs after configure, so whatever the manipulation sets on the projectile is not
        // replaced by configure's values.
        manipulation.configureProjectile(context, projectile);

        // The spawn point sits 0.6 times the direction vector ahead of the origin rather than at
        // the origin itself.
        Vec3 start = context.origin().add(context.direction().scale(0.6));
        projectile.setPos(start.x, start.y, start.z);
        double speed = SpellScaling.projectileSpeed(context.force());
        projectile.setDeltaMovement(context.direction().scale(speed));
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        // Tracking needs the setting on, a positive tick count, a player caster and a living
        // target other than the caster. It is handed the same speed as the launch velocity.
        if (cfg.postReleaseTrackingEnabled && cfg.postReleaseTrackingTicks > 0
                && context.casterPlayer() != null
                && context.targetEntity() instanceof LivingEntity target
                && target != context.caster()) {
            projectile.trackTarget(target, cfg.postReleaseTrackingTicks, speed);
        }
        world.addFreshEntity(projectile);
        SpellSounds.cast(world, start, manipulation, context.composition().tier());
        return true;
    }

    @Override
    public CatastropheContext adjustCatastrophe(CatastropheContext context) {
        // Origin and strength stay as given, since this form's catastrophe is handled by
        // applyFormCatastrophe instead.
        return context;
    }

    @Override
    public void applyFormCatastrophe(CatastropheContext context) {
        // A projectile that slipped turns on its own body: it flies wild, weaker than it was sent.
        ServerLevel world = context.world();
        // x and z are drawn from [-0.5, 0.5) and y from [-0.2, 0.4), so after normalizing, the
        // stray shot leans upward more often than downward.
        Vec3 wild = new Vec3(
                world.random.nextDouble() - 0.5,
                world.random.nextDouble() * 0.6 - 0.2,
                world.random.nextDouble() - 0.5).normalize();
        // Damage, area and force are each cut to 40% of the catastrophe magnitude; e.g. damage 20
        // becomes power 8.
        double power = context.magnitude().damage() * 0.4;

        SpellProjectileEntity projectile = new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), world);
        projectile.setOwner(context.caster());
        // A fresh composition is built with this form, so the stray projectile carries the
        // catastrophe's rune, mana and tier.
        projectile.configure(
                new SpellComposition(context.rune(), this, context.committedMana(), context.tier()),
                power,
                SpellScaling.radius(context.magnitude().area() * 0.4, 0.45),
                context.manipulation().projectileGravity(), 120);

        Vec3 start = context.origin();
        projectile.setPos(start.x, start.y, start.z);
        projectile.setDeltaMovement(wild.scale(SpellScaling.projectileSpeed(context.magnitude().force() * 0.4)));
        world.addFreshEntity(projectile);
    }
}
