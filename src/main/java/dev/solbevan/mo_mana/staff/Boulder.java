package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.BoulderEntity;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Condense: a boulder that grows while the staff is held and is hurled on release.
 *
 * <p>Release fires a {@link BoulderEntity} out along the look direction. The size interpolates
 * from {@code minSize} to {@code maxSize} along an eased ramp, and damage takes the same ramp,
 * starting from {@code minDamageShare} of full damage so even an instant cast hurts.
 *
 * @see MoManaConfig.Boulder
 */
public final class Boulder implements StaffSpell {

    public static final ResourceLocation ID = MoMana.id("boulder");

    /** The tier the spell is cast at. */
    private static final ManipulationTier TIER = ManipulationTier.II;

    @Override public ResourceLocation id() { return ID; }

    @Override public SpellSchool school() { return SpellSchool.CONDENSE; }

    @Override public ChargeProfile profile() { return ChargeProfile.GROWING; }

    @Override
    public List<Component> description() {
        return List.of(
                Component.translatable(
                        "staff_spell.mo_mana.boulder.desc",
                        StaffSpells.seconds(MoManaConfig.get().staves.boulder.growTicks)),
                Component.translatable("staff_spell.mo_mana.boulder.desc2"));
    }

    /** A boulder stops growing after the configured {@code growTicks}. */
    @Override public int maxChargeTicks() { return Math.max(1, MoManaConfig.get().staves.boulder.growTicks); }

    @Override
    public void onRelease(StaffCast cast) {
        ServerPlayer caster = cast.caster();
        ServerLevel world = cast.world();

        MoManaConfig.Boulder cfg = MoManaConfig.get().staves.boulder;
        // Growth is 0..1 no matter how long the staff was held.
        float growth = growth(cast.heldTicks());
        float size = size(growth);

        SpellMagnitude magnitude = SpellMagnitude.of(cast.power(), ManaManipulations.CONDENSE, TIER);
        // The same ramp drives size and damage; minDamageShare is the damage share of an
        // uncharged cast.
        double fullDamage = SpellScaling.damage(magnitude.damage(), ManaManipulations.CONDENSE.damageMultiplier())
                * Math.max(0.0, cfg.damageMultiplier);
        // For example, with minDamageShare 0.3, growth 0 deals 30% of fullDamage and growth 0.5
        // deals 65%.
        double damage = fullDamage * Mth.lerp(growth, Mth.clamp(cfg.minDamageShare, 0.0, 1.0), 1.0);

        Vec3 look = cast.look();
        Vec3 spawn = holdPoint(caster.getEyePosition(), look, size);

        BoulderEntity boulder = new BoulderEntity(ModEntities.BOULDER.get(), world);
        boulder.setOwner(caster);
        // The upper bound is never below the raw minimum, so the ramp does not run backwards when
        // the config has the two swapped.
        double shrapnel = Mth.lerp(growth, Math.max(0.0, cfg.minShrapnelRadius),
                Math.max(cfg.minShrapnelRadius, cfg.maxShrapnelRadius));
        // Knockback runs from half at growth 0 to full at growth 1.
        boulder.configure(size, damage, cfg.knockback * (0.5 + 0.5 * growth), shrapnel, growth);
        // The entity is placed half a size below the hold point, so a bigger stone is lowered
        // further.
        boulder.setPos(spawn.x, spawn.y - size * 0.5, spawn.z);

        double speed = SpellScaling.projectileSpeed(magnitude.force()) * Math.max(0.0, cfg.speedMultiplier);
        boulder.setDeltaMovement(look.scale(speed));
        world.addFreshEntity(boulder);

        // The boulder's id goes to clients with the effect so it can be tied to this entity.
        cast.fx(StaffFxS2CPayload.Phase.FIRE, new int[] { boulder.getId() }, spawn, spawn, size);
        SpellSounds.cast(world, spawn, ManaManipulations.CONDENSE, TIER);
    }

    /**
     * How big the stone has grown, 0..1.
     *
     * <p>The ramp is {@code 1 - (1 - t)^2}: it grows fastest at the start of the charge and slows
     * towards the end.
     */
    public static float growth(float heldTicks) {
        // At least one tick, so a zero or negative growTicks cannot divide by zero.
        int growTicks = Math.max(1, MoManaConfig.get().staves.boulder.growTicks);
        float t = Mth.clamp(heldTicks / growTicks, 0f, 1f);
        // For example, half the grow time (t = 0.5) already gives growth 0.75.
        return 1f - (1f - t) * (1f - t);
    }

    /** The size a boulder of this growth forms at, in blocks across. */
    public static float size(float growth) {
        MoManaConfig.Boulder cfg = MoManaConfig.get().staves.boulder;
        // Size never goes below 0.1 blocks, and max never goes below min, so the lerp cannot
        // invert.
        float min = (float) Math.max(0.1, cfg.minSize);
        float max = (float) Math.max(min, cfg.maxSize);
        return Mth.lerp(Mth.clamp(growth, 0f, 1f), min, max);
    }

    /**
     * Where the stone is held in front of the caster before it is thrown.
     *
     * <p>A bigger boulder is held further out and lower.
     */
    public static Vec3 holdPoint(Vec3 eyes, Vec3 look, float size) {
        // For example, a size-1 boulder is held 1.5 blocks ahead and 0.6 below the eyes.
        return eyes.add(look.scale(0.9 + size * 0.6))
                .subtract(0.0, 0.25 + size * 0.35, 0.0);
    }
}
