/*
 * A flying summoned mob whose rune, tier and power sit in synced entity data and decide its
 * attributes, melee afflictions, ranged attacks and aura. conjureFrom has to run after spawning to
 * stamp those values and rescale attributes; until then the rune is PROJECT, the tier is ordinal 0
 * and power is 1. Each server tick copies the summoner UUID and order from this object's
 * SummonedEntity view into synced data, which clients read through isSummonerUuid and
 * trackedOrder. The same tick spawns wisps and runs behaviour chosen by the path of the
 * manipulation id. Save data holds only rune, power and tier, and legacy rune ids are migrated on
 * load.
 */
package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.spell.ManaArcs;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A mob conjured with a specific rune; each rune grants a different ability. */
public class ConjuredEntity extends PathfinderMob {

    /**
     * Holds the rune id as a string; rune() parses it back and migrates it.
     */
    private static final EntityDataAccessor<String> RUNE =
            SynchedEntityData.defineId(ConjuredEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Float> POWER =
            SynchedEntityData.defineId(ConjuredEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Holds the tier as an enum ordinal, which tier() clamps when reading.
     */
    private static final EntityDataAccessor<Integer> TIER =
            SynchedEntityData.defineId(ConjuredEntity.class, EntityDataSerializers.INT);
    /**
     * An empty string means no summoner, and isSummonerUuid never matches it.
     */
    private static final EntityDataAccessor<String> SUMMONER =
            SynchedEntityData.defineId(ConjuredEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> ORDER =
            SynchedEntityData.defineId(ConjuredEntity.class, EntityDataSerializers.INT);
    /**
     * The fraction of the scaled melee swing that the project and destabilize ranged attacks deal.
     */
    private static final double RANGED_SHARE = 0.55;

    public ConjuredEntity(EntityType<? extends ConjuredEntity> type, Level world) {
        super(type, world);
        // Flying movement with gravity turned off, matched by the FlyingPathNavigation from
        // createNavigation.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createConjuredAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10)
                .add(Attributes.ATTACK_DAMAGE, 3)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.FOLLOW_RANGE, 32);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RUNE, RuneDefinitions.PROJECT.id().toString());
        builder.define(POWER, 1F);
        builder.define(TIER, 0);
        builder.define(SUMMONER, "");
        builder.define(ORDER, 0);
    }

    private void syncSummonState() {
        // The cast throws ClassCastException unless the runtime object implements SummonedEntity.
        SummonedEntity self = (SummonedEntity) this;
        UUID summonerUuid = self.mo_mana$getSummonerUuid();
        String encoded = summonerUuid == null ? "" : summonerUuid.toString();
        if (!encoded.equals(this.entityData.get(SUMMONER))) {
            this.entityData.set(SUMMONER, encoded);
        }
        // The order is stored as an ordinal, and trackedOrder turns it back through
        // SummonOrder.byId.
        int ordinal = self.mo_mana$getOrder().ordinal();
        if (ordinal != this.entityData.get(ORDER)) {
            this.entityData.set(ORDER, ordinal);
        }
    }

    public boolean isSummonerUuid(UUID uuid) {
        String stored = this.entityData.get(SUMMONER);
        // Compares the UUID's string form; the empty check stops a mob without a summoner from
        // matching anything.
        return !stored.isEmpty() && stored.equals(uuid.toString());
    }

    public SummonOrder trackedOrder() {
        return SummonOrder.byId(this.entityData.get(ORDER));
    }

    @Override
    protected void registerGoals() {
        // Lower numbers run first: melee chasing comes before looking around, and the target goal
        // picks the nearest Monster.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, LivingEntity.class, 8.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    @Override
    protected PathNavigation createNavigation(Level world) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, world);
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        navigation.setCanPassDoors(true);
        return navigation;
    }

    /** Stamps this mob with a rune, casting tier, and effect power, and scales it to the tier. */
    public void conjureFrom(RuneDefinition rune, ManipulationTier tier, double power) {
        this.entityData.set(RUNE, rune.id().toString());
        this.entityData.set(POWER, (float) power);
        this.entityData.set(TIER, tier.ordinal());
        // The body scale per tier is I 0.6, II 0.9, III 1.3; the switch covers every tier, so it
        // yields a value for each.
        double scale = switch (tier) {
            case I -> 0.6;
            case II -> 0.9;
            case III -> 1.3;
        };
        var scaleAttribute = this.getAttribute(Attributes.SCALE);
        if (scaleAttribute != null) {
            scaleAttribute.setBaseValue(scale);
        }
        // Base health is 8 + 6 * power, so power 2 gives 20. The cases below replace this base
        // value rather than add to it, for example condense at power 2 gives 16 + 20 = 36.
        applyScaledAttribute(Attributes.MAX_HEALTH, 8 + power * 6);
        // meleeMultiplier reads RUNE, so this has to come after RUNE is set a few lines above, or
        // the previous rune's multiplier would be used.
        applyScaledAttribute(Attributes.ATTACK_DAMAGE, SpellScaling.summonSwing(power, meleeMultiplier()));
        int tierStrength = tier.ordinal();
        // tierStrength runs 0..2 and adds speed per tier; mobilize at tier III gets movement 0.4 +
        // 2 * 0.06 = 0.52.
        switch (rune.manipulation().id().getPath()) {
            case "mobilize" -> {
                applyScaledAttribute(Attributes.MAX_HEALTH, 6 + power * 4);
                applyScaledAttribute(Attributes.MOVEMENT_SPEED, 0.4 + tierStrength * 0.06);
                applyScaledAttribute(Attributes.FLYING_SPEED, 0.85 + tierStrength * 0.15);
            }
            case "condense" -> {
                applyScaledAttribute(Attributes.MAX_HEALTH, 16 + power * 10);
                applyScaledAttribute(Attributes.MOVEMENT_SPEED, 0.16 + tierStrength * 0.015);
            }
            case "extract" -> {
                applyScaledAttribute(Attributes.MAX_HEALTH, 10 + power * 7);
                applyScaledAttribute(Attributes.MOVEMENT_SPEED, 0.22 + tierStrength * 0.02);
            }
            case "destabilize" -> {
                applyScaledAttribute(Attributes.MOVEMENT_SPEED, 0.34 + tierStrength * 0.05);
                applyScaledAttribute(Attributes.FLYING_SPEED, 0.7 + tierStrength * 0.12);
            }
            case "liquefy" -> applyScaledAttribute(Attributes.MOVEMENT_SPEED, 0.32 + tierStrength * 0.04);
            case "ignite" -> applyScaledAttribute(Attributes.MOVEMENT_SPEED, 0.28 + tierStrength * 0.03);
            case "project" -> applyScaledAttribute(Attributes.FOLLOW_RANGE, 36 + tierStrength * 8);
            default -> {
            }
        }
        // Heals to full after max health changes, so the mob starts at its new maximum.
        this.setHealth(this.getMaxHealth());
    }

    private void applyScaledAttribute(Holder<Attribute> attribute, double value) {
        var instance = this.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    @Nullable
    public RuneDefinition rune() {
        // tryParse gives null for a malformed string; callers treat a null rune or manipulation by
        // skipping wisps, afflictions and family behaviour.
        ResourceLocation id = ResourceLocation.tryParse(this.entityData.get(RUNE));
        return id == null ? null : RuneDefinitions.migrateLegacy(id);
    }

    @Nullable
    public ManaManipulation manipulation() {
        RuneDefinition def = rune();
        return def == null ? null : def.manipulation();
    }

    public ManipulationTier tier() {
        // Clamps the stored ordinal, so a saved 5 becomes the last tier and -1 becomes the first.
        int ordinal = Math.max(0, Math.min(ManipulationTier.values().length - 1, this.entityData.get(TIER)));
        return ManipulationTier.values()[ordinal];
    }

    public double power() {
        return this.entityData.get(POWER);
    }

    public int color() {
        RuneDefinition def = rune();
        // Uses this fixed colour when no rune resolves.
        return def == null ? 0xE86AF0 : def.color(tier());
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Afflicts only when the vanilla melee hit lands, using the tier's unit magnitude scaled
        // by power at full factor 1.0.
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            ManaManipulation manipulation = manipulation();
            if (manipulation != null && this.level() instanceof ServerLevel world) {
                manipulation.afflict(world, this, target, SpellMagnitude.unit(tier()).scaled(this.power()), 1.0);
            }
        }
        return hit;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() instanceof ServerLevel world) {
            syncSummonState();
            ManaManipulation manipulation = manipulation();
            // Spawns a wisp at mid-height on every fourth tick.
            if (manipulation != null && this.tickCount % 4 == 0) {
                SpellFx.wisp(world, manipulation, new Vec3(this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ()), 0.25, 1);
            }
            if (manipulation != null) {
                tickFamilyBehaviour(world, manipulation);
            }
        }
    }

    private double meleeMultiplier() {
        RuneDefinition def = rune();
        if (def == null) return 1;
        return switch (def.manipulation().id().getPath()) {
            case "condense" -> 1.75;
            case "ignite" -> 1.15;
            case "extract" -> 0.80;
            case "liquefy" -> 0.55;
            case "mobilize" -> 0.50;
            default -> 1.0;
        };
    }

    private void tickFamilyBehaviour(ServerLevel world, ManaManipulation manipulation) {
        LivingEntity target = this.getTarget();
        int tierStrength = tier().ordinal();
        // The ranged cooldown in ticks is 42 at tier I, 34 at II and 26 at III, so the 14 floor is
        // never reached. An attack fires only on ticks divisible by it, against a living target
        // within 14 blocks (squared distance 196).
        int cooldown = Math.max(14, 42 - tierStrength * 8);
        if (target != null && target.isAlive() && this.distanceToSqr(target) <= 14 * 14 && this.tickCount % cooldown == 0) {
            Vec3 from = this.position().add(0, this.getBbHeight() * 0.65, 0);
            switch (manipulation.id().getPath()) {
                case "project" -> {
                    drawManaLine(world, manipulation, from, target.position().add(0, target.getBbHeight() * 0.5, 0));
                    DamageSource source = ModDamageTypes.source(world, ModDamageTypes.PROJECT, this);
                    // At power p this deals 55% of the scaled melee swing and also applies the
                    // full melee affliction.
                    SpellEffects.damage(target, source, SpellScaling.summonSwing(this.power(), meleeMultiplier()) * RANGED_SHARE);
                    manipulation.afflict(world, this, target, SpellMagnitude.unit(tier()).scaled(this.power()), 1.0);
                }
                case "destabilize" -> ManaArcs.strike(world, this, target, from,
                        SpellScaling.summonSwing(this.power(), meleeMultiplier()) * RANGED_SHARE, tierStrength);
                // The push grows with power in its first strength argument and with tier in its
                // second.
                case "mobilize" -> SpellEffects.push(target, this.position(), 0.65 + this.power() * 0.22, 0.35 + tierStrength * 0.12);
                default -> {
                }
            }
        }
        // The aura runs only above tier I, pulsing every 22 ticks at II and 16 at III, over the
        // bounding box grown by 2.3 or 3.1 blocks.
        if (tierStrength != 0 && this.tickCount % Math.max(12, 28 - tierStrength * 6) == 0) {
            double radius = 1.5 + tierStrength * 0.8;
            for (Entity nearby : world.getEntities(this, this.getBoundingBox().inflate(radius),
                    entity -> entity.isAlive() && !entity.isSpectator() && SpellEffects.isSpellTarget(entity) && !Summons.isFriendly(this, entity))) {
                switch (manipulation.id().getPath()) {
                    case "ignite", "extract", "destabilize", "liquefy", "condense" ->
                            manipulation.afflict(world, this, nearby, SpellMagnitude.unit(tier()).scaled(this.power()), 0.35 + tierStrength * 0.2);
                    case "mobilize" -> SpellEffects.push(nearby, this.position(), 0.18 + tierStrength * 0.12, 0.06);
                    case "project" -> {
                        // The project aura afflicts only at tier III.
                        if (tierStrength == 2) manipulation.afflict(world, this, nearby, SpellMagnitude.unit(tier()).scaled(this.power()), 0.35);
                    }
                    default -> {
                    }
                }
            }
        }
    }

    private static void drawManaLine(ServerLevel world, ManaManipulation manipulation, Vec3 from, Vec3 to) {
        SpellFx.beam(world, manipulation, from, to, 0.08);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (this.level() instanceof ServerLevel world) {
            Vec3 center = this.position().add(0, this.getBbHeight() * 0.52, 0);
            // Places the death burst and pulse slightly above mid-height.
            SpellFx.burst(world, manipulation(), center, 1.2, 30);
            SpellFx.pulse(world, manipulation(), center, 1.2);
        }
    }

    @Override
    public void handleEntityEvent(byte status) {
        // Status 60 is the vanilla death poof; die() already plays a mana burst instead.
        if (status == 60) {
            return; // suppress vanilla smoke-burst on conjured mobs
        }
        super.handleEntityEvent(status);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Fall and drowning damage are ignored on top of whatever the superclass rejects.
        return source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypeTags.IS_DROWNING)
                || super.isInvulnerableTo(source);
    }

    @Override
    public boolean isPushable() {
        // Other entities cannot shove this mob by colliding with it.
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        // Conjured mobs stay when the difficulty is Peaceful.
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag nbt) {
        super.addAdditionalSaveData(nbt);
        // Summoner and order are not written here; syncSummonState rebuilds them from
        // SummonedEntity every tick.
        nbt.putString("ConjuredRune", this.entityData.get(RUNE));
        nbt.putFloat("ConjuredPower", this.entityData.get(POWER));
        nbt.putInt("ConjuredTier", this.entityData.get(TIER));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag nbt) {
        super.readAdditionalSaveData(nbt);
        // With no rune key the current value stays; a key that fails to parse or migrate falls
        // back to PROJECT. conjureFrom is not re-run, so attributes are not recomputed here.
        if (nbt.contains("ConjuredRune")) {
            ResourceLocation oldId = ResourceLocation.tryParse(nbt.getString("ConjuredRune"));
            RuneDefinition migrated = oldId == null ? null : RuneDefinitions.migrateLegacy(oldId);
            this.entityData.set(RUNE, migrated == null
                    ? RuneDefinitions.PROJECT.id().toString()
                    : migrated.id().toString());
            // Saves without a stored tier take it from the legacy rune id.
            if (!nbt.contains("ConjuredTier") && oldId != null) {
                this.entityData.set(TIER, RuneDefinitions.legacyTier(oldId).ordinal());
            }
        }
        if (nbt.contains("ConjuredPower")) {
            this.entityData.set(POWER, nbt.getFloat("ConjuredPower"));
        }
        // An explicitly stored tier wins over the tier inferred from a legacy id, because it is
        // set last.
        if (nbt.contains("ConjuredTier")) {
            this.entityData.set(TIER, nbt.getInt("ConjuredTier"));
        }
    }
}
