/*
 * A thrown projectile pulled down by gravity, whose synced size sets a square hitbox. On impact it
 * damages the entity it struck, sends a weaker shrapnel blast out to nearby living entities and
 * pushes victims sideways, plays effects scaled by growth, then discards itself. configure has to
 * be called after spawning. Until then damage, knockback, blast radius and growth stay zero and
 * size keeps its default of 0.5. Saved stats are loaded back through configure, so the same clamps
 * apply on load, and the server discards the boulder once it passes MAX_AGE ticks.
 */
package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BoulderEntity extends ThrowableProjectile {

    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(BoulderEntity.class, EntityDataSerializers.FLOAT);
    /**
     * 200 ticks, which is ten seconds at 20 ticks per second; tick checks it only on the server.
     */
    private static final int MAX_AGE = 20 * 10;

    private double damage;
    private double knockback;
    private double blastRadius;
    private float growth;

    public BoulderEntity(EntityType<? extends BoulderEntity> type, Level world) {
        super(type, world);
    }

    /** Gives the boulder its size and explosion stats; {@code size} drives the hitbox. */
    public void configure(float size, double damage, double knockback, double blastRadius, float growth) {
        // The 0.1 floor keeps the hitbox from collapsing to zero or going negative; SIZE is synced
        // data, so clients get it too and resize in onSyncedDataUpdated.
        this.entityData.set(SIZE, Math.max(0.1F, size));
        this.damage = Math.max(0, damage);
        this.knockback = Math.max(0, knockback);
        this.blastRadius = Math.max(0, blastRadius);
        // Growth is kept in 0..1 so the tier thresholds and the fragment, smoke and sound formulas
        // in onHit stay within their intended ranges.
        this.growth = Mth.clamp(growth, 0, 1);
        // Resizes the server-side hitbox at once rather than waiting for a data update.
        this.refreshDimensions();
    }

    public float size() {
        return this.entityData.get(SIZE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SIZE, 0.5F);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients learn the size only through this sync, so without the refresh their hitbox would
        // stay at the default 0.5.
        if (SIZE.equals(key)) {
            this.refreshDimensions();
        }
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        float size = this.size();
        return EntityDimensions.fixed(size, size);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04D;
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide && this.tickCount > MAX_AGE) {
            this.discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        return super.canHitEntity(target) && SpellEffects.isSpellTarget(target);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // Skips a hit that arrives after the boulder has already been discarded.
        if (this.level() instanceof ServerLevel world && !this.isRemoved()) {
            Entity thrower = this.getOwner();
            Entity direct = result instanceof EntityHitResult er ? er.getEntity() : null;
            Vec3 impact = result.getLocation();
            DamageSource source = ModDamageTypes.source(world, ModDamageTypes.CONDENSE, thrower);

            // Direct hit plus secondary shrapnel blast.
            if (direct != null) {
                SpellEffects.damage(direct, source, this.damage);
                push(direct, horizontal(this.getDeltaMovement()), 1.0);
            }
            // The share is clamped to 0..1, so a blast victim never takes more than the direct
            // damage; with damage 10, share 0.4 and falloff 0.5 a victim takes 2.
            double shrapnel = Mth.clamp(MoManaConfig.get().staves.boulder.shrapnelShare, 0, 1);
            for (Entity victim : SpellEffects.entitiesAround(world, thrower, impact, this.blastRadius)) {
                // The direct target is skipped so it is not damaged twice, and entities that are
                // not living take no blast.
                if (victim == direct || !(victim instanceof LivingEntity)) continue;
                double falloff = SpellEffects.falloff(impact, victim, this.blastRadius);
                SpellEffects.damage(victim, source, this.damage * shrapnel * falloff);
                push(victim, horizontal(victim.position().subtract(impact)), falloff);
            }

            // Growth picks the effect tier: 0.7 gives 2, 0.5 gives 1, 0.2 gives 0; the same index
            // selects the ManipulationTier for the impact sound.
            int tier = this.growth >= 0.66F ? 2 : this.growth >= 0.33F ? 1 : 0;
            SpellFx.explosion(world, ManaManipulations.CONDENSE, impact, Math.max(0.8, this.blastRadius * 0.6), tier);
            // Gives 16 to 48 fragments; growth 0.5 gives 16 + 16 = 32.
            int fragments = 16 + Math.round(this.growth * 32);
            SpellFx.burst(world, ManaManipulations.CONDENSE, impact, this.blastRadius * 0.5, fragments);
            SpellFx.smoke(world, impact, this.blastRadius * 0.4, 4 + Math.round(this.growth * 8));
            SpellFx.crumble(world, BlockPos.containing(impact), Blocks.COBBLESTONE.defaultBlockState());
            SpellSounds.impact(world, impact, ManaManipulations.CONDENSE, ManipulationTier.values()[tier]);
            // Volume runs from 0.5 to 1.1 and pitch from 1.3 down to 0.95 as growth rises, so
            // larger boulders sound louder and deeper.
            world.playSound(null, impact.x, impact.y, impact.z, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, 0.5F + this.growth * 0.6F, 1.3F - this.growth * 0.35F);
            this.discard();
        }
    }

    /**
     * Returns a horizontal unit vector. A nearly vertical input, such as a victim straight above
     * the impact, gives ZERO instead of normalizing a zero-length vector, and push still applies
     * the vertical lift.
     */
    private static Vec3 horizontal(Vec3 direction) {
        Vec3 flat = new Vec3(direction.x, 0, direction.z);
        return flat.lengthSqr() < 1.0E-6 ? Vec3.ZERO : flat.normalize();
    }

    private void push(Entity entity, Vec3 direction, double strength) {
        // Does nothing when knockback or strength is zero, so a victim whose falloff is 0 is not
        // moved.
        if (this.knockback <= 0 || strength <= 0) return;
        Vec3 impulse = direction.scale(this.knockback * strength);
        // The lift of 0.2 * strength always points upward; hurtMarked makes the server send the
        // velocity change to clients.
        entity.push(impulse.x, 0.2 * strength, impulse.z);
        entity.hurtMarked = true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag nbt) {
        super.addAdditionalSaveData(nbt);
        nbt.putFloat("Size", this.size());
        nbt.putDouble("Damage", this.damage);
        nbt.putDouble("Knockback", this.knockback);
        nbt.putDouble("BlastRadius", this.blastRadius);
        nbt.putFloat("Growth", this.growth);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag nbt) {
        super.readAdditionalSaveData(nbt);
        // Loading goes through configure, so it reapplies the clamps and resizes the hitbox;
        // missing keys read as 0, which turns size into 0.1.
        this.configure(nbt.getFloat("Size"), nbt.getDouble("Damage"), nbt.getDouble("Knockback"),
                nbt.getDouble("BlastRadius"), nbt.getFloat("Growth"));
    }
}
