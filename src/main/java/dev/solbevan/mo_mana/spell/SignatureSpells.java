/*
 * Registers the signature spell behaviours with SpellBehaviourRegistry, one lambda per rune and
 * form pair, and implements each effect as a private method. Every lambda except the Force
 * projectile one checks the composition tier first; when the tier does not match, the &&
 * short-circuits and the lambda yields false without running the effect. Most effects build a
 * SpellProjectileEntity through newProjectile, place it a little ahead of the cast origin, set its
 * velocity, add it to the world and play a sound. The rest detonate or act directly at the caster
 * or the target position. explosionPower and explosionType read MoManaConfig scaling on every
 * call, so config changes apply to the next cast.
 */
package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.advancement.ModAdvancements;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.sound.SpellSounds;

import java.util.OptionalDouble;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Signature spell behaviours, registered per rune and form and gated on the composition tier.
 */
public final class SignatureSpells {
    // Skybreaker bolt speed multiplier and lifetime in ticks.
    private static final double SKYBREAKER_SPEED = 1.15;
    private static final int SKYBREAKER_LIFETIME = 14;
    // Tidal lance wave width fraction.
    private static final double LANCE_WIDTH = 1.3;
    // Tide speed and ticks before the wave ends.
    private static final double WAVE_SPEED = 0.55;
    private static final int WAVE_LIFETIME = 40;
    // Crackling lance impact radius fraction, and how many targets the annihilator pierces.
    private static final double LANCE_IMPACT_RADIUS = 1.4;
    /**
     * Passed as the pierce count for the tier III Force projectile. Tier II passes a literal 2
     * instead.
     */
    private static final int ANNIHILATOR_PIERCE = 8;
    // Per-effect blast radius fractions, shared with {@link #areaRadiusMultiplier}.
    public static final double METEOR_RADIUS = 1.0;
    public static final double RUPTURE_RADIUS = 0.55;
    public static final double COMPRESSION_RADIUS = 0.9;

    private SignatureSpells() {
    }

    public static void register() {
        // Force.
        SpellBehaviourRegistry.register(RuneDefinitions.PROJECT, SpellForms.PROJECTILE, ((context) -> (switch (context.composition().tier()) {
            case I -> magicMissile(context);
            case II -> lance(context, 2, 0.0F);
            case III -> lance(context, ANNIHILATOR_PIERCE, 0.0F);
        })));
        // Fire.
        SpellBehaviourRegistry.register(RuneDefinitions.IGNITE, SpellForms.BLAST, ((context) ->
                (context.composition().tier() == ManipulationTier.III && meteor(context))));
        SpellBehaviourRegistry.register(RuneDefinitions.IGNITE, SpellForms.PROJECTILE, ((context) ->
                (context.composition().tier() == ManipulationTier.III && comet(context))));
        SpellBehaviourRegistry.register(RuneDefinitions.IGNITE, SpellForms.NOVA, ((context) ->
                (context.composition().tier() == ManipulationTier.III && hellburst(context))));
        // Force.
        SpellBehaviourRegistry.register(RuneDefinitions.PROJECT, SpellForms.BLAST, ((context) ->
                (context.composition().tier() == ManipulationTier.III && manaRupture(context))));
        // Frost.
        SpellBehaviourRegistry.register(RuneDefinitions.EXTRACT, SpellForms.PROJECTILE, ((context) ->
                (context.composition().tier() == ManipulationTier.III && FrostRush.cast(context))));
        // Lightning.
        SpellBehaviourRegistry.register(RuneDefinitions.DESTABILIZE, SpellForms.PROJECTILE, ((context) ->
                (context.composition().tier() == ManipulationTier.III && cracklingLance(context))));
        // Water.
        SpellBehaviourRegistry.register(RuneDefinitions.LIQUEFY, SpellForms.PROJECTILE, ((context) ->
                (context.composition().tier() == ManipulationTier.III && tidalLance(context))));
        // Wind.
        SpellBehaviourRegistry.register(RuneDefinitions.MOBILIZE, SpellForms.PROJECTILE, ((context) ->
                (context.composition().tier() == ManipulationTier.III && skybreaker(context))));
        // Unlike the others, this pair is gated on tier II. thunderstrike itself returns false, so
        // the lambda yields false at every tier.
        SpellBehaviourRegistry.register(RuneDefinitions.DESTABILIZE, SpellForms.BLAST, ((context) ->
                (context.composition().tier() == ManipulationTier.II && thunderstrike(context))));
        SpellBehaviourRegistry.register(RuneDefinitions.CONDENSE, SpellForms.BLAST, ((context) ->
                (context.composition().tier() == ManipulationTier.III && compression(context))));
    }

    /**
     * Fixed blast radius fractions for the tier III signature blasts. Empty when no rule applies.
     */
    public static OptionalDouble areaRadiusMultiplier(RuneDefinition rune, SpellForm form,
                                                      ManipulationTier tier) {
        // Forms and runes are matched by id() rather than by reference. For example, IGNITE with
        // BLAST at tier III gives 1.0, while the same pair at tier II gives empty.
        if (tier != ManipulationTier.III || !form.id().equals(SpellForms.BLAST.id())) {
            return OptionalDouble.empty();
        }
        if (rune.id().equals(RuneDefinitions.IGNITE.id())) return OptionalDouble.of(METEOR_RADIUS);
        if (rune.id().equals(RuneDefinitions.PROJECT.id())) return OptionalDouble.of(RUPTURE_RADIUS);
        if (rune.id().equals(RuneDefinitions.CONDENSE.id())) return OptionalDouble.of(COMPRESSION_RADIUS);
        return OptionalDouble.empty();
    }

    // -- Helpers ------------------------------------------------------------------------------------------------

    private static float explosionPower(SpellContext context, double multiplier) {
        // The result is min(maxExplosionPower, baseExplosionPower × max(0, power)^0.6 ×
        // multiplier). For example, power 4 gives 4^0.6 ≈ 2.30, so a multiplier of 1.5 yields base
        // × 3.45 before the cap. A negative power is clamped to 0, which gives power 0.
        MoManaConfig.Scaling cfg = MoManaConfig.get().scaling;
        return (float) Math.min(cfg.maxExplosionPower,
                cfg.baseExplosionPower * Math.pow(Math.max(0.0, context.power()), 0.6) * multiplier);
    }

    private static Level.ExplosionInteraction explosionType() {
        // With the config flag on, MOB interaction lets blocks break subject to the mob griefing
        // game rule. With it off, NONE leaves blocks intact.
        return MoManaConfig.get().scaling.spellExplosionsBreakBlocks
                ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE;
    }

    /**
     * Sets the owner to the caster and configures the entity from the composition. Callers must
     * still set the position and velocity and call addFreshEntity, because the entity is not
     * spawned here.
     */
    private static SpellProjectileEntity newProjectile(SpellContext context, double power, double impactRadius,
                                                       double gravity, int lifetime) {
        SpellProjectileEntity projectile = new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), context.world());
        projectile.setOwner(context.caster());
        projectile.configure(context.composition(), power, impactRadius, gravity, lifetime);
        return projectile;
    }

    // -- Spell implementations ----------------------------------------------------------------------------------

    private static boolean magicMissile(SpellContext context) {
        ServerLevel world = context.world();
        ManaManipulation manipulation = context.composition().manipulation();
        // The dart count is round(2 + power × 1.6) clamped to the range 2 to 7. Power 0 gives 2
        // darts, power 1 gives round(3.6) = 4, and power 3 gives round(6.8) = 7.
        int darts = (int) Math.max(2, Math.min(7, Math.round(2 + context.power() * 1.6)));
        // The total damage power × projectMissilePower is split evenly across the darts. A
        // negative config value is clamped to 0.
        double perDart = context.power() * Math.max(0.0, MoManaConfig.get().scaling.projectMissilePower) / darts;
        double speed = SpellScaling.projectileSpeed(context.force()) * 0.9;
        for (int i = 0; i < darts; i++) {
            SpellProjectileEntity dart = newProjectile(context, perDart,
                    SpellScaling.radius(context.area() / darts, 0.2), 0.0, 120);
            dart.setHoming(true);
            Vec3 origin = context.origin().add(context.direction().scale(0.6));
            dart.setPos(origin.x, origin.y, origin.z);
            // Each dart gets its own random offset of up to ±0.275 on x and z and ±0.225 on y. The
            // direction is then renormalized and scaled, so every dart flies at the same speed.
            Vec3 spread = new Vec3((world.random.nextDouble() - 0.5) * 0.55,
                    (world.random.nextDouble() - 0.5) * 0.45,
                    (world.random.nextDouble() - 0.5) * 0.55);
            dart.setDeltaMovement(context.direction().add(spread).normalize().scale(speed));
            world.addFreshEntity(dart);
        }
        world.playSound(null, context.origin().x, context.origin().y, context.origin().z,
                manipulation.castSound(), SoundSource.PLAYERS, 0.9F, 1.4F);
        // The advancement is granted only when the caster is a player.
        if (context.casterPlayer() != null) {
            ModAdvancements.grant(context.casterPlayer(), ModAdvancements.MAGIC_MISSILE);
        }
        return true;
    }

    /** A piercing lance; at tier III it is the annihilator beam. */
    private static boolean lance(SpellContext context, int pierce, float explosion) {
        ServerLevel world = context.world();
        ManaManipulation manipulation = context.composition().manipulation();
        // Annihilator mode comes from the tier, not from the pierce argument.
        boolean annihilator = context.composition().tier() == ManipulationTier.III;
        // Only tier III applies the projectAnnihilatorPower multiplier, with a negative value
        // clamped to 0. Tier II uses the raw power.
        double power = context.power()
                * (annihilator ? Math.max(0.0, MoManaConfig.get().scaling.projectAnnihilatorPower) : 1.0);
        // The annihilator has no impact radius and a one-tick lifetime. The tier II lance takes
        // its radius from the area and lives 160 ticks.
        SpellProjectileEntity lance = newProjectile(context, power,
                annihilator ? 0.0 : SpellScaling.radius(context.area(), 0.3), 0.0, annihilator ? 1 : 160);
        lance.setPierce(pierce);
        // Every registered caller passes 0.0F, so the lance never gets an explosion from this
        // argument.
        lance.setExplosionPower(explosion);
        lance.setAnnihilator(annihilator);
        if (annihilator) {
            lance.setAnnihilatorDirection(context.direction());
        }
        // The annihilator spawns almost at the origin, 0.12 ahead, while the tier II lance spawns
        // 0.6 ahead. The annihilator moves at a fixed 96 per tick regardless of force.
        Vec3 origin = context.origin().add(context.direction().scale(annihilator ? 0.12 : 0.6));
        lance.setPos(origin.x, origin.y, origin.z);
        double speed = annihilator ? 96.0
                : SpellScaling.projectileSpeed(context.force()) * 1.5;
        lance.setDeltaMovement(context.direction().scale(speed));
        world.addFreshEntity(lance);
        world.playSound(null, origin.x, origin.y, origin.z,
                manipulation.castSound(), SoundSource.PLAYERS, 1.2F, 0.7F);
        return true;
    }

    /** Lightning · Force: a stationary crackling lance along the look direction. */
    private static boolean cracklingLance(SpellContext context) {
        ServerLevel world = context.world();
        SpellProjectileEntity lance = newProjectile(context, context.power(),
                SpellScaling.radius(context.area(), LANCE_IMPACT_RADIUS), 0.0, 11);
        // Receives the look direction and a random int drawn from the world's random source.
        lance.setCracklingLance(context.direction(), world.random.nextInt());
        Vec3 origin = context.origin().add(context.direction().scale(0.12));
        lance.setPos(origin.x, origin.y, origin.z);
        // Zero velocity keeps the lance in place for its 11-tick lifetime.
        lance.setDeltaMovement(Vec3.ZERO);
        world.addFreshEntity(lance);
        SpellSounds.cast(world, origin,
                context.composition().manipulation(), context.composition().tier());
        return true;
    }

    /** Water · Force: a tidal lance — a wave that rolls forward along the ground plane. */
    private static boolean tidalLance(SpellContext context) {
        SpellProjectileEntity wave = newProjectile(context, context.power(), 0.0, 0.0, WAVE_LIFETIME);
        // The wave width comes from the area. The impact radius passed to newProjectile is 0.
        wave.setWave(SpellScaling.radius(context.area(), LANCE_WIDTH));
        // The tide flows along the look, flattened to the horizontal plane.
        Vec3 flow = new Vec3(context.direction().x, 0.0, context.direction().z);
        // A look straight up or down has almost no horizontal component, and normalizing it would
        // be unstable, so the flow falls back to +Z.
        flow = flow.lengthSqr() < 0.000001 ? new Vec3(0.0, 0.0, 1.0) : flow.normalize();
        // The wave starts one block ahead along the flow and 0.9 below the cast origin.
        Vec3 origin = context.origin().add(flow.scale(1.0)).subtract(0.0, 0.9, 0.0);
        wave.setPos(origin.x, origin.y, origin.z);
        wave.setDeltaMovement(flow.scale(WAVE_SPEED));
        wave.setFacing(flow);
        context.world().addFreshEntity(wave);
        SpellSounds.cast(context.world(), origin,
                context.composition().manipulation(), context.composition().tier());
        return true;
    }

    /** Wind · Force: a bolt that carries the caster along with it. */
    private static boolean skybreaker(SpellContext context) {
        SpellProjectileEntity bolt = newProjectile(context, context.power(), SpellScaling.radius(context.area(), 0.5),
                0.0, SKYBREAKER_LIFETIME);
        // The bolt drags the caster along and has no explosion of its own.
        bolt.setCarriesCaster(true);
        bolt.setExplosionPower(0.0F);
        // The bolt is handed to the caster's onExplosionHit before it is positioned or spawned.
        context.caster().onExplosionHit(bolt);
        ServerPlayer rider = context.casterPlayer();
        // Only a player caster is flagged to ignore fall damage from the current impulse.
        if (rider != null) {
            rider.setIgnoreFallDamageFromCurrentImpulse(true);
        }
        Vec3 origin = context.origin().add(context.direction().scale(0.8));
        bolt.setPos(origin.x, origin.y, origin.z);
        bolt.setDeltaMovement(context.direction().scale(SpellScaling.projectileSpeed(context.force()) * SKYBREAKER_SPEED));
        context.world().addFreshEntity(bolt);
        SpellSounds.cast(context.world(), origin,
                context.composition().manipulation(), context.composition().tier());
        return true;
    }

    /** Fire · Force: an explosive comet with slight gravity. */
    private static boolean comet(SpellContext context) {
        // The comet is the only projectile here with gravity, set to 0.02.
        SpellProjectileEntity comet = newProjectile(context, context.power(),
                SpellScaling.radius(context.area(), 0.7), 0.02, 160);
        comet.setExplosionPower(explosionPower(context, 1.0));
        Vec3 origin = context.origin().add(context.direction().scale(0.6));
        comet.setPos(origin.x, origin.y, origin.z);
        comet.setDeltaMovement(context.direction().scale(SpellScaling.projectileSpeed(context.force())));
        context.world().addFreshEntity(comet);
        context.world().playSound(null, origin.x, origin.y, origin.z,
                ModSounds.SIGNATURE_BLAZE, SoundSource.PLAYERS, 1.4F, 0.6F);
        return true;
    }

    private static boolean meteor(SpellContext context) {
        ServerLevel world = context.world();
        Vec3 target = context.targetPosition();
        double power = context.power();
        // The meteor starts within ±3 blocks of the target horizontally, at a height of 22 + 3 ×
        // power capped at 48. For example, power 5 starts it 37 blocks up, and any power from
        // about 8.67 upward reaches the cap.
        Vec3 start = target.add((world.random.nextDouble() - 0.5) * 6.0,
                Math.min(48.0, 22.0 + power * 3.0),
                (world.random.nextDouble() - 0.5) * 6.0);
        SpellProjectileEntity meteor = newProjectile(context, power,
                SpellScaling.radius(context.area(), 1.0), 0.0, 200);
        meteor.setExplosionPower(explosionPower(context, 1.5));
        meteor.setMeteor(true);
        meteor.setPos(start.x, start.y, start.z);
        // The meteor aims from its start at the target at a fixed speed of 1.4 per tick.
        meteor.setDeltaMovement(target.subtract(start).normalize().scale(1.4));
        world.addFreshEntity(meteor);
        world.playSound(null, target.x, target.y, target.z,
                ModSounds.SIGNATURE_DETONATION, SoundSource.PLAYERS, 1.6F, 0.5F);
        // The particle burst plays at the meteor's starting point, while the sound plays at the
        // target.
        SpellFx.burst(world, ManaManipulations.IGNITE, start, 1.5, 40);
        return true;
    }

    private static boolean hellburst(SpellContext context) {
        ServerLevel world = context.world();
        // The blast is centred on the caster's own position, raised 0.5, rather than on the
        // target.
        Vec3 at = context.caster().position();
        SpellExplosions.detonate(world, context.caster(), at.x, at.y + 0.5, at.z,
                explosionPower(context, 1.3), explosionType());
        SpellFx.explosion(world, ManaManipulations.IGNITE, at.add(0.0, 0.5, 0.0), 2.5, 2);
        // The detonation has already happened, yet the method reports false to the registry.
        return false;
    }

    private static boolean manaRupture(SpellContext context) {
        ServerLevel world = context.world();
        Vec3 at = context.targetPosition();
        ManaManipulation manipulation = context.composition().manipulation();
        // Entities inside the radius take the manipulation's effect after the explosion, all at
        // factor 1.0 with no falloff.
        double radius = SpellScaling.radius(context.area(), RUPTURE_RADIUS);
        SpellExplosions.detonate(world, context.caster(), at.x, at.y, at.z,
                explosionPower(context, 1.2), explosionType());
        for (Entity nearby : SpellEffects.entitiesAround(world, context.caster(), at, radius)) {
            manipulation.affectEntity(context, nearby, context.power(), 1.0);
        }
        manipulation.spawnImpact(context, at, radius, context.power());
        SpellFx.explosion(world, manipulation, at, 1.5, 2);
        world.playSound(null, at.x, at.y, at.z, ModSounds.SIGNATURE_RUPTURE,
                SoundSource.PLAYERS, 1.5F, 0.6F);
        return true;
    }

    private static boolean thunderstrike(SpellContext context) {
        ServerLevel world = context.world();
        Vec3 at = context.targetPosition();
        // The column height is 10 + 4 × power capped at 24. For example, power 2 gives 18, and any
        // power from 3.5 upward gives 24.
        ManaArcs.column(world, at, Math.min(24.0, 10.0 + context.power() * 4.0), 3);
        return false;
    }

    private static boolean compression(SpellContext context) {
        ServerLevel world = context.world();
        Vec3 at = context.targetPosition();
        ManaManipulation manipulation = context.composition().manipulation();
        double radius = SpellScaling.radius(context.area(), COMPRESSION_RADIUS);
        // The pull strength comes from force. It is scaled per entity by the falloff, so entities
        // near the edge are pulled and affected less.
        double pull = SpellScaling.knockback(context.force(), 1.4);
        for (Entity nearby : SpellEffects.entitiesAround(world, context.caster(), at, radius)) {
            double factor = SpellEffects.falloff(at, nearby, radius);
            manipulation.affectEntityWithoutDamage(context, nearby, context.power(), factor);
            Vec3 toward = at.subtract(nearby.position());
            // An entity sitting at the centre is skipped for the pull, because normalizing a
            // near-zero vector is unstable. It still receives the effect without damage.
            if (toward.lengthSqr() > 0.0001) {
                toward = toward.normalize().scale(pull * factor);
                // The vertical pull is damped to 40 %. hurtMarked makes the server send the
                // changed velocity to clients.
                nearby.push(toward.x, toward.y * 0.4, toward.z);
                nearby.hurtMarked = true;
            }
        }
        // The world effect is applied after all entities, followed by the impact visuals.
        manipulation.affectWorld(context, at, radius, context.power());
        manipulation.spawnImpact(context, at, radius, context.power());
        world.playSound(null, at.x, at.y, at.z, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.3F, 0.5F);
        return true;
    }

}
