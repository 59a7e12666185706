package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.CastMode;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Ignite: loose a ball of fire along the look direction.
 *
 * <p>The fireball is a {@link SpellProjectileEntity} carrying a {@link SpellComposition} of this
 * school's rune with the Projectile form at Fixed Form cost.
 *
 * @see MoManaConfig.Fireball
 */
public final class Fireball implements StaffSpell {

    public static final ResourceLocation ID = MoMana.id("fireball");

    /** The tier the spell is cast at. */
    private static final ManipulationTier TIER = ManipulationTier.II;

    /** How long the fireball lives, in ticks. */
    private static final int LIFETIME_TICKS = 160;

    @Override public ResourceLocation id() { return ID; }

    @Override public SpellSchool school() { return SpellSchool.IGNITE; }

    @Override public ChargeProfile profile() { return ChargeProfile.WIND_UP; }

    @Override
    public void onRelease(StaffCast cast) {
        RuneDefinition rune = school().rune();
        if (rune == null) return; // no rune for this school, nothing to cast

        ManaManipulation fire = rune.manipulation();
        MoManaConfig.Fireball cfg = MoManaConfig.get().staves.fireball;
        ServerLevel world = cast.world();
        ServerPlayer caster = cast.caster();

        SpellMagnitude magnitude = SpellMagnitude.of(cast.power(), fire, TIER);
        // A negative multiplier is clamped to zero rather than producing negative power.
        double power = magnitude.damage() * Math.max(0.0, cfg.damageMultiplier);
        double radius = SpellScaling.radius(magnitude.area(), Math.max(0.0, cfg.radiusMultiplier));

        SpellProjectileEntity fireball = new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), world);
        fireball.setOwner(caster);
        fireball.configure(
                new SpellComposition(rune, SpellForms.PROJECTILE, CastMode.FIXED_FORM.flatCost(), TIER),
                power, radius, fire.projectileGravity(), LIFETIME_TICKS);
        // Negative explosion power from the config is clamped to zero.
        fireball.setExplosionPower((float) Math.max(0.0, cfg.explosionPower));

        Vec3 look = cast.look();
        // Spawned 0.6 blocks along the look from the eyes, with no downward offset.
        Vec3 spawn = caster.getEyePosition().add(look.scale(0.6));
        fireball.setPos(spawn.x, spawn.y, spawn.z);

        // This speed is also handed to tracking below.
        double speed = SpellScaling.projectileSpeed(magnitude.force());
        fireball.setDeltaMovement(look.scale(speed));
        // With post-release tracking enabled, steer toward the target chosen at release.
        MoManaConfig.Casting casting = MoManaConfig.get().casting;
        // Tracking needs both the flag and a positive tick count.
        if (casting.postReleaseTrackingEnabled && casting.postReleaseTrackingTicks > 0) {
            LivingEntity target = cast.target();
            // With no target at release, the fireball simply flies straight.
            if (target != null) fireball.trackTarget(target, casting.postReleaseTrackingTicks, speed);
        }

        // The entity is added only after it is fully configured, positioned and moving.
        world.addFreshEntity(fireball);

        SpellSounds.cast(world, spawn, fire, TIER);
    }
}
