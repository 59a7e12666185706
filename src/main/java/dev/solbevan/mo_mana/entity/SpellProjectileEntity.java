package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.advancement.ModAdvancements;
import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.ground.GroundEffectSpawner;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.CracklingLance;
import dev.solbevan.mo_mana.spell.ManaArcs;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellExplosions;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The projectile a rune fires. Its {@link ManaManipulation} sets the trail and the
 * impact; its {@link ManipulationTier} sets the colour.
 * <p>
 * The spells that stay put - the annihilator beam and the crackling lance - ride
 * the same entity, and each branches off at the top of tick: the beam by
 * lingering, the lance by discharging where it stands.
 */
public class SpellProjectileEntity extends Projectile {

    private static final EntityDataAccessor<String> RUNE =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> FORM =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Float> COMMITTED_MANA =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> POWER =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> TIER =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.INT);
    /** Entity id of the host this projectile is stuck to, {@code 0} while loose. */
    private static final EntityDataAccessor<Integer> EMBEDDED_TARGET =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.INT);
    /** Full width of a wave's front, in blocks; {@code 0} means a plain bolt, not a wave. */
    private static final EntityDataAccessor<Float> WAVE_WIDTH =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Boolean> ANNIHILATOR =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> ANNIHILATOR_SPENT =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> ANNIHILATOR_BEAM_LENGTH =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> ANNIHILATOR_LINGER_START =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> ANNIHILATOR_DIRECTION_X =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ANNIHILATOR_DIRECTION_Y =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ANNIHILATOR_DIRECTION_Z =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);

    /** Synced so each tracking client grows and forks its own lightning from the
     *  same seed. */
    private static final EntityDataAccessor<Boolean> CRACKLING =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> CRACKLING_SEED =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> CRACKLING_LENGTH =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> CRACKLING_START =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.INT);
    /** Whether the spike has been planted and holds its rider still. */
    private static final EntityDataAccessor<Boolean> PINNED =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.BOOLEAN);
    /** Whether the spike rose from the ground beneath its victim. */
    private static final EntityDataAccessor<Boolean> GROUND_SPIKE =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.BOOLEAN);
    /** Whether this bolt finishes with the meteor impact effects. */
    private static final EntityDataAccessor<Boolean> METEOR =
        SynchedEntityData.defineId(SpellProjectileEntity.class, EntityDataSerializers.BOOLEAN);

    /** How far the homing bolt reaches for a mark, in blocks. */
    private static final double HOMING_RANGE = 20.0;
    /** How sharply it curves toward that mark each tick. */
    private static final double HOMING_TURN = 0.22;

    private ResourceLocation runeId = RuneDefinitions.PROJECT.id();
    private ResourceLocation formId = SpellForms.PROJECTILE.id();
    private static final double EMBED_PULSE_SHARE = 0.35;
    private static final int MIN_EMBED_PULSE_TICKS = 4;
    private static final double CHAIN_FALLOFF = 0.75;
    private static final double CARRY_SPEED_SHARE = 0.92;
    private static final double WAVE_CARRY = 0.55;
    private static final double WAVE_LIFT = 0.28;
    private static final double WAVE_HEIGHT = 2.0;
    private static final int WAVE_TRAIL_INTERVAL = 3;
    private double committedMana;
    /** Tier is fixed at cast time. */
    private ManipulationTier tier = ManipulationTier.I;
    /** Whether the bolt carries its caster along its flight. */
    private boolean carriesCaster;
    /** Entities a wave has already hit, so none is hit twice. */
    private final Set<UUID> swept = new HashSet<>();
    private int sinceTrail;
    /** How many further targets the impact chains to. */
    private int chainJumps;
    private double chainRange = 6.0;
    /** How long the bolt stays stuck in what it hit. Zero means it never embeds. */
    private int embedTicks;
    /** Ticks between pulses while embedded. */
    private int embedPulseTicks = 4;
    private int embedRemaining;
    private int sinceEmbedPulse;
    private double power = 1.0;
    private double impactRadius = 1.5;
    private double gravity = 0.03;
    private int lifetimeTicks = 120;
    private int ticksAlive;
    /** How many further entities this bolt passes through before it stops. */
    private int pierceRemaining;
    /** Whether this bolt bends toward what it could reach. */
    private boolean homing;
    /** The target a tracking bolt steers toward, and how many steering ticks
     *  remain. Zero remaining means straight. */
    @Nullable
    private UUID trackTarget;
    private int trackRemaining;
    private int trackTotal;
    private double trackSpeed;
    /** Where tracking began and how far the target was; steering stops once
     *  {@link #TRACK_RELEASE_SHARE} of that distance has been covered. */
    private Vec3 trackOrigin = Vec3.ZERO;
    private double trackDistance;
    private static final double TRACK_RELEASE_SHARE = 2.0 / 3.0;
    /** Blast power on impact (zero: no blast). */
    private float explosionPower;
    /** Whether the bolt skewers and carries what it strikes. */
    private boolean impaling;
    /** Ticks spent planted; {@code -1} before planting. */
    private int pinnedTicks = -1;
    
    /** Whether this bolt is a meteor. */
    private boolean meteor;


    /** Where the annihilator beam started. */
    @Nullable
    private Vec3 annihilatorOrigin;

    private int annihilatorLingerTicks;
    public static final int ANNIHILATOR_LINGER_DURATION = 10;
    public static final double ANNIHILATOR_RANGE = 96.0;

    /** Whether the lance has already discharged - it does so once. */
    private boolean cracklingSpent;
    public static final int CRACKLING_LINGER_DURATION = 11;
    public static final double CRACKLING_RANGE = 40.0;
    public static final double CRACKLING_SPREAD = 6.0;

    /** Entities already hit, so none is hit twice. */
    private final Set<UUID> struck = new HashSet<>();

    public SpellProjectileEntity(EntityType<? extends SpellProjectileEntity> type, Level world) {
        super(type, world);
    }

    /**
     * Creates a rune bolt. The caller sets its velocity.
     */
    public static SpellProjectileEntity create(ServerLevel world,
                                               LivingEntity caster,
                                               RuneDefinition rune,
                                               double power,
                                               double impactRadius) {
        SpellProjectileEntity entity = new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), world);
        entity.setOwner(caster);
        entity.runeId = rune.id();
        entity.power = power;
        entity.impactRadius = impactRadius;
        // The setters above only fill the server-side fields. This pushes the identity to the
        // synced data that clients and rune() read.
        entity.syncTrackedIdentity();
        return entity;
    }

    public void configure(SpellComposition composition,
                          double power,
                          double impactRadius,
                          double gravity,
                          int lifetimeTicks) {
        this.runeId = composition.manipulationRune().id();
        this.formId = composition.form().id();
        this.committedMana = composition.committedMana();
        this.tier = composition.tier();
        this.power = power;
        this.impactRadius = impactRadius;
        this.gravity = gravity;
        this.lifetimeTicks = lifetimeTicks;
        // Called again because configure replaces the rune, form, mana, tier and power that create
        // already synced.
        syncTrackedIdentity();
    }

    @Nullable
    public RuneDefinition rune() {
        // The synced string is read first, since that is what clients receive, and it goes through
        // legacy migration. The local field is the fallback when that string does not parse or
        // migrate.
        ResourceLocation tracked = ResourceLocation.tryParse(this.entityData.get(RUNE));
        if (tracked != null) {
            RuneDefinition migrated = RuneDefinitions.migrateLegacy(tracked);
            if (migrated != null) {
                return migrated;
            }
        }
        return RuneDefinitionRegistry.get(runeId);
    }

    @Nullable
    public ManaManipulation manipulation() {
        RuneDefinition rune = rune();
        return rune == null ? null : rune.manipulation();
    }

    public double power() {
        return this.entityData.get(POWER);
    }

    public ManipulationTier tier() {
        ManipulationTier[] tiers = ManipulationTier.values();
        int ordinal = this.entityData.get(TIER);
        // An out-of-range synced ordinal is clamped to the first or last tier rather than
        // throwing.
        return tiers[Math.max(0, Math.min(tiers.length - 1, ordinal))];
    }

    /** This shot's colour, read from the synced rune and tier. */
    public int color() {
        RuneDefinition rune = rune();
        // A bolt whose rune does not resolve still gets a fixed colour instead of failing.
        return rune == null ? 0xE86AF0 : rune.color(tier());
    }

    /** Whether this projectile is the annihilator beam. */
    public boolean isAnnihilator() {
        return this.entityData.get(ANNIHILATOR);
    }

    public boolean isAnnihilatorSpent() {
        return this.entityData.get(ANNIHILATOR_SPENT);
    }

    public float annihilatorBeamLength() {
        return this.entityData.get(ANNIHILATOR_BEAM_LENGTH);
    }

    /** The synced facing direction, shared with the annihilator direction. */
    public Vec3 facing() {
        return annihilatorDirection();
    }

    /** The fixed beam's direction, synced so late-tracking clients draw the same
     *  ray without waiting for a position delta. */
    public Vec3 annihilatorDirection() {
        Vec3 direction = new Vec3(this.entityData.get(ANNIHILATOR_DIRECTION_X),
            this.entityData.get(ANNIHILATOR_DIRECTION_Y),
            this.entityData.get(ANNIHILATOR_DIRECTION_Z));
        // A zero or near-zero direction falls back to +Z. That matches the direction's synced
        // default.
        return direction.lengthSqr() < 1.0e-6 ? new Vec3(0.0, 0.0, 1.0) : direction.normalize();
    }

    public float annihilatorBeamAlpha(float tickDelta) {
        if (!isAnnihilatorSpent()) {
            return 1.0f;
        }
        float elapsed = this.tickCount + tickDelta - this.entityData.get(ANNIHILATOR_LINGER_START);
        // The fade is linear over the linger: 5 ticks into the 10-tick window, the alpha is 0.5.
        // Before the beam is spent it is fully opaque.
        return Math.max(0.0f, 1.0f - elapsed / ANNIHILATOR_LINGER_DURATION);
    }

    public void setAnnihilator(boolean annihilator) {
        this.entityData.set(ANNIHILATOR, annihilator);
    }

    /** Arms the body as a Crackling lance pointing {@code direction}: the seed is
     *  what every client grows its branches from. */
    public void setCracklingLance(Vec3 direction, int seed) {
        this.entityData.set(CRACKLING, true);
        this.entityData.set(CRACKLING_SEED, seed);
        setFacing(direction);
    }

    public boolean isCracklingLance() {
        return this.entityData.get(CRACKLING);
    }

    public int cracklingSeed() {
        return this.entityData.get(CRACKLING_SEED);
    }

    public float cracklingLength() {
        return this.entityData.get(CRACKLING_LENGTH);
    }

    /** The lance's lingering light - full at the discharge, eased to nothing at the
     *  window's end. */
    public float cracklingAlpha(float tickDelta) {
        // The start is the server's tickCount at discharge, compared with this side's tickCount.
        // Before the discharge, elapsed can be negative, and the light shows full.
        float elapsed = this.tickCount + tickDelta - this.entityData.get(CRACKLING_START);
        if (elapsed < 0.0f) {
            return 1.0f;
        }
        float fraction = elapsed / CRACKLING_LINGER_DURATION;
        // The light eases out quadratically: 5.5 ticks into the 11-tick window, the fraction is
        // 0.5 and the alpha 1 - 0.25 = 0.75.
        return Math.max(0.0f, Math.min(1.0f, 1.0f - fraction * fraction));
    }

    /** Sets the synced facing direction. */
    public void setFacing(Vec3 direction) {
        setAnnihilatorDirection(direction);
    }

    public void setAnnihilatorDirection(Vec3 direction) {
        // The direction is stored normalized, as three synced floats, so readers get a unit vector
        // back.
        Vec3 normalized = direction.lengthSqr() < 1.0e-6 ? new Vec3(0.0, 0.0, 1.0) : direction.normalize();
        this.entityData.set(ANNIHILATOR_DIRECTION_X, (float) normalized.x);
        this.entityData.set(ANNIHILATOR_DIRECTION_Y, (float) normalized.y);
        this.entityData.set(ANNIHILATOR_DIRECTION_Z, (float) normalized.z);
    }

    /** Sets how many entities the bolt passes through, never below zero. */
    public void setPierce(int count) {
        this.pierceRemaining = Math.max(0, count);
    }

    /** Sets the impact radius, never below zero. */
    public void setImpactRadius(double impactRadius) {
        this.impactRadius = Math.max(0.0, impactRadius);
    }

    /**
     * Steers this bolt toward {@code target} for up to {@code ticks} ticks at
     * {@code speed}. Each step bends the heading further toward the target
     * (1/remaining of the way), and steering is released once two thirds of the
     * starting distance is covered.
     */
    public void trackTarget(Entity target, int ticks, double speed) {
        this.trackTarget = target.getUUID();
        this.trackRemaining = ticks;
        // trackTotal is kept at least 1 so a zero-tick request still stores a usable divisor.
        // trackRemaining keeps the raw count, and zero means no steering at all.
        this.trackTotal = Math.max(1, ticks);
        this.trackSpeed = speed;
        this.trackOrigin = position();
        // The distance is measured to a third of the target's height, the same point
        // followTrackedTarget aims at through getY(1/3).
        this.trackDistance = position().distanceTo(target.position().add(0.0, target.getBbHeight() / 3.0, 0.0));
    }

    /** One tracking step: aims at the target, lifted to offset the expected
     *  gravity drop, and stops steering once the release distance is reached. */
    private void followTrackedTarget(ServerLevel world) {
        Entity target = this.trackTarget == null ? null : world.getEntity(this.trackTarget);
        if (target == null || !target.isAlive() || trackSpeed <= 0.0) {
            this.trackRemaining = 0;
            return;
        }
        // With trackDistance 15 and the release share of two thirds, steering stops once the bolt
        // is 10 blocks from where tracking began, whatever steps remain.
        if (this.trackOrigin.distanceTo(this.position()) >= this.trackDistance * TRACK_RELEASE_SHARE) {
            this.trackRemaining = 0;
            return;
        }
        // The caller only runs this while trackRemaining is above zero, so this never divides by
        // zero. The turn grows as steering runs out: with four steps left the bolt turns a quarter
        // of the way, then a third, a half, and on the last step all the way onto the aim.
        double turn = 1.0 / this.trackRemaining;
        this.trackRemaining--;

        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        double dy = target.getY(1.0 / 3.0) - this.getY();
        // Ticks to cover the horizontal gap, and the drop gravity adds over them: g + 2g + ... +
        // ng = g·n(n+1)/2. For example, 12 blocks at speed 1.5 is 8 ticks, and with gravity 0.03
        // that is 0.03·8·9/2 = 1.08 blocks. The configured compensation share of that is added to
        // the aim.
        double ticksToTarget = Math.sqrt(dx * dx + dz * dz) / trackSpeed;
        double drop = gravity * ticksToTarget * (ticksToTarget + 1.0) / 2.0;
        double lift = drop * MoManaConfig.get().casting.trackingDropCompensation;

        Vec3 aim = new Vec3(dx, dy + lift, dz);
        if (aim.lengthSqr() < 1.0e-6) {
            return;
        }
        Vec3 heading = this.getDeltaMovement().lengthSqr() < 1.0e-6
            ? aim.normalize() : this.getDeltaMovement().normalize();
        this.setDeltaMovement(heading.scale(1.0 - turn)
            .add(aim.normalize().scale(turn))
            .normalize()
            .scale(trackSpeed));
        this.hurtMarked = true;
    }

    /** Makes this bolt bend toward the nearest mark instead of flying straight. */
    public void setHoming(boolean homing) {
        this.homing = homing;
    }

    /** Makes the bolt carry its caster along its flight. */
    public void setCarriesCaster(boolean carries) {
        this.carriesCaster = carries;
    }

    /** Turns the bolt into a wave of the given width; zero keeps it a plain bolt. */
    public void setWave(double width) {
        this.entityData.set(WAVE_WIDTH, (float) Math.max(0.0, width));
    }

    public float waveWidth() {
        return this.entityData.get(WAVE_WIDTH);
    }

    public boolean isWave() {
        return waveWidth() > 0.0f;
    }

    /** How many target-to-target leaps the bolt makes after landing, and how far
     *  one leap reaches. */
    public void setChain(int jumps, double range) {
        this.chainJumps = Math.max(0, jumps);
        this.chainRange = Math.max(0.0, range);
    }

    /** The bolt sticks in what it struck for {@code ticks}, pulsing every
     *  {@code pulseInterval} (never below four). A host that dies or despawns ends
     *  it early; a zero window leaves a plain bolt. */
    public void setEmbed(int ticks, int pulseInterval) {
        this.embedTicks = Math.max(0, ticks);
        this.embedPulseTicks = Math.max(MIN_EMBED_PULSE_TICKS, pulseInterval);
    }

    public boolean isEmbedded() {
        return this.entityData.get(EMBEDDED_TARGET) != 0;
    }

    /** The entity this bolt is stuck to, or {@code null} once it has no host. */
    @Nullable
    private Entity embeddedHost() {
        int id = this.entityData.get(EMBEDDED_TARGET);
        return id == 0 ? null : this.level().getEntity(id);
    }

    /** Makes the bolt skewer and carry what it strikes. */
    public void setImpaling(boolean impaling) {
        this.impaling = impaling;
    }

    public boolean isImpaling() {
        return impaling;
    }

    public boolean isGroundSpike() {
        return this.entityData.get(GROUND_SPIKE);
    }

    public boolean isPinned() {
        return this.entityData.get(PINNED);
    }

    /** What an impaling spike will try to carry - a tag lets mobs opt out. */
    public static boolean canImpale(Entity target) {
        return target instanceof LivingEntity living && living.isAlive() && !living.isSpectator()
            && !living.getType().is(ModEntityTags.CANNOT_BE_IMPALED)
            && !living.isPassenger()
            // An immovable mob is not skewered.
            && living.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) < 1.0;
    }

    /** Marks this bolt as a meteor, with its own impact effects. */
    public void setMeteor(boolean meteor) {
        this.meteor = meteor;
        this.entityData.set(METEOR, meteor);
    }

    public boolean isMeteor() {
        return this.entityData.get(METEOR);
    }

    /** Sets the blast power on impact, never below zero. */
    public void setExplosionPower(float explosionPower) {
        this.explosionPower = Math.max(0.0f, explosionPower);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(RUNE, RuneDefinitions.PROJECT.id().toString());
        builder.define(FORM, SpellForms.PROJECTILE.id().toString());
        builder.define(COMMITTED_MANA, 1.0f);
        builder.define(TIER, ManipulationTier.I.ordinal());
        builder.define(EMBEDDED_TARGET, 0);
        builder.define(WAVE_WIDTH, 0.0f);
        builder.define(POWER, 1.0f);
        builder.define(ANNIHILATOR, false);
        builder.define(ANNIHILATOR_SPENT, false);
        builder.define(ANNIHILATOR_BEAM_LENGTH, 0.0f);
        builder.define(ANNIHILATOR_LINGER_START, 0);
        builder.define(ANNIHILATOR_DIRECTION_X, 0.0f);
        builder.define(ANNIHILATOR_DIRECTION_Y, 0.0f);
        builder.define(ANNIHILATOR_DIRECTION_Z, 1.0f);
        builder.define(CRACKLING, false);
        builder.define(CRACKLING_SEED, 0);
        builder.define(CRACKLING_LENGTH, 0.0f);
        builder.define(CRACKLING_START, 0);
        builder.define(PINNED, false);
        builder.define(GROUND_SPIKE, false);
        builder.define(METEOR, false);
    }

    private void syncTrackedIdentity() {
        this.entityData.set(RUNE, runeId.toString());
        this.entityData.set(FORM, formId.toString());
        this.entityData.set(COMMITTED_MANA, (float) committedMana);
        this.entityData.set(TIER, tier.ordinal());
        this.entityData.set(POWER, (float) power);
    }

    @Override
    public void tick() {
        super.tick();
        if (isPinned()) {
            tickPinned();
            return;
        }
        if (isCracklingLance()) {
            tickCracklingLance();
            return;
        }
        if (isEmbedded()) {
            tickEmbedded();
            return;
        }
        if (isAnnihilatorSpent()) {
            // Only the server counts the linger and discards. Clients just stop here and keep
            // drawing the fading beam until the removal arrives.
            if (this.level() instanceof ServerLevel && ++this.annihilatorLingerTicks >= ANNIHILATOR_LINGER_DURATION) {
                discard();
            }
            return;
        }
        if (isAnnihilator() && annihilatorOrigin == null) {
            annihilatorOrigin = this.position();
        }
        // Resolve this tick's movement hit by hit on the server: up to eight hits,
        // continuing only past entity hits.
        if (this.level() instanceof ServerLevel) {
            // Each pass asks for the first hit along the current velocity and applies it. A
            // pierced or impaled entity is added to struck, which canHitEntity then rejects, so
            // the next pass finds whatever lies beyond it on the same segment. A block hit ends
            // the loop, and eight passes is the most one tick can take.
            for (int impacts = 0; impacts < 8; impacts++) {
                HitResult hitResult = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
                if (hitResult.getType() == HitResult.Type.MISS) {
                    break;
                }
                this.onHit(hitResult);
                // Stop at once if the hit removed the bolt, turned an annihilator into its
                // lingering beam or planted a spike. Moving it afterwards would carry it past
                // where it ended.
                if (this.isRemoved() || this.isAnnihilatorSpent() || this.isPinned()) {
                    return;
                }
                if (!(hitResult instanceof EntityHitResult)) {
                    break;
                }
            }
        }
        // Clients do not move an annihilator themselves; its position comes from the server.
        if (!(this.level() instanceof ServerLevel) && isAnnihilator()) {
            return;
        }

        Vec3 velocity = this.getDeltaMovement();
        if (trackRemaining > 0 && this.level() instanceof ServerLevel trackingWorld) {
            followTrackedTarget(trackingWorld);
        }
        if (homing && this.level() instanceof ServerLevel homingWorld) {
            steerToward(homingWorld);
        }
        // The move uses the velocity the hit loop just tested, so the hit check and the move cover
        // the same segment. Steering, gravity and the 0.99 drag apply from the next tick on.
        this.setPos(this.getX() + velocity.x, this.getY() + velocity.y, this.getZ() + velocity.z);

        this.setDeltaMovement(this.getDeltaMovement().scale(0.99).subtract(0.0, gravity, 0.0));

        if (this.level() instanceof ServerLevel waveWorld && isWave()) {
            sweep(waveWorld);
        }

        if (carriesCaster && this.level() instanceof ServerLevel) {
            carryCaster();
        }

        if (this.level() instanceof ServerLevel serverWorld) {
            ManaManipulation manipulation = manipulation();
            if (manipulation != null && !isAnnihilator()) {
                manipulation.spawnTrail(serverWorld, this.position(), power);
            }
            if (isAnnihilator()) {
                // An annihilator that reaches its lifetime without hitting anything lingers as a
                // beam ending where it now is. Other bolts run one tick longer, until ticksAlive
                // passes the lifetime.
                if (++this.ticksAlive >= lifetimeTicks) {
                    beginAnnihilatorLinger(this.position());
                }
            } else if (++this.ticksAlive > lifetimeTicks) {
                // An impaling bolt still carrying its rider at the end of its life is planted, not
                // discarded. From then on tickPinned runs and the lifetime no longer applies.
                if (impaling && !this.getPassengers().isEmpty()) {
                    plant(); // a spike still holding its rider stays planted
                } else {
                    discard();
                }
            }
        }
    }

    // ---- advancements ---------------------------------------------------

    /** Thinking in Absolutes: two struck entities at least six blocks apart. */
    private void awardIfSpread(List<Vec3> struckAt) {
        for (int i = 0; i < struckAt.size(); i++) {
            for (int j = i + 1; j < struckAt.size(); j++) {
                // 36 is six blocks squared, so the distances are compared without a square root.
                if (struckAt.get(i).distanceToSqr(struckAt.get(j)) >= 36.0) {
                    award(ModAdvancements.THINKING_IN_ABSOLUTES);
                    return;
                }
            }
        }
    }

    private void award(ResourceLocation advancement) {
        if (this.getOwner() instanceof ServerPlayer player) {
            ModAdvancements.grant(player, advancement);
        }
    }

    /** Blast from the Past: a meteor touching a sniffer. */
    private void awardIfSniffer(Entity touched) {
        if (meteor && touched instanceof Sniffer) {
            award(ModAdvancements.BLAST_FROM_THE_PAST);
        }
    }

    /**
     * The beam's distance falloff: full strength up to a configured start
     * distance, then easing linearly toward a configured floor at the beam's
     * range. Returns 1.0 for every ordinary bolt.
     */
    private double beamFalloff(Vec3 at) {
        if (!isAnnihilator()) {
            return 1.0;
        }
        MoManaConfig.Scaling cfg = MoManaConfig.get().scaling;
        // The configured share is clamped to [0, 1] and the start distance to at least 0. A floor
        // of 1 or a start at or beyond the range switches the falloff off.
        double floor = Math.max(0.0, Math.min(1.0, cfg.annihilatorFalloffMinShare));
        double start = Math.max(0.0, cfg.annihilatorFalloffStartBlocks);
        if (floor >= 1.0 || start >= ANNIHILATOR_RANGE) {
            return 1.0; // no falloff at all
        }
        Vec3 origin = annihilatorOrigin == null ? this.position() : annihilatorOrigin;
        double travelled = origin.distanceTo(at);
        if (travelled <= start) {
            return 1.0;
        }
        // Linear ease from full strength at the start distance to the floor at the beam's range.
        // For example, with floor 0.5 and start 32, a point 64 blocks out gives beyond = 32/64 =
        // 0.5 and a falloff of 1 - 0.5·0.5 = 0.75. Points past the range stay at the floor.
        double beyond = Math.min(1.0, (travelled - start) / (ANNIHILATOR_RANGE - start));
        return 1.0 - (1.0 - floor) * beyond;
    }

    private void beginAnnihilatorLinger(Vec3 endpoint) {
        if (!isAnnihilator() || isAnnihilatorSpent()) {
            return;
        }
        Vec3 origin = annihilatorOrigin == null ? this.position() : annihilatorOrigin;
        // The entity is pulled back to the beam's origin, and the beam is drawn from there for the
        // synced length. That length is at least 0.25, so an impact at the muzzle still shows a
        // sliver. Because of the guard above, a second call leaves the beam unchanged.
        float length = (float) Math.max(0.25, origin.distanceTo(endpoint));
        this.setPos(origin.x, origin.y, origin.z);
        this.entityData.set(ANNIHILATOR_BEAM_LENGTH, length);
        // The linger start is the entity's tickCount, so clients measure the fade against their
        // own tickCount in annihilatorBeamAlpha.
        this.entityData.set(ANNIHILATOR_LINGER_START, this.tickCount);
        this.entityData.set(ANNIHILATOR_SPENT, true);
        this.annihilatorLingerTicks = 0;
    }

    /** Holds a planted spike still: it goes once its rider is gone, or ejects
     *  the rider and goes once the pin time runs out. */
    private void tickPinned() {
        this.setDeltaMovement(Vec3.ZERO);
        if (!(this.level() instanceof ServerLevel)) {
            return;
        }
        // Once the rider has left, whether it dismounted, died or was ejected elsewhere, the
        // pinned spike has nothing to hold and goes.
        if (this.getPassengers().isEmpty()) {
            discard();
            return;
        }
        if (++this.pinnedTicks >= MoManaConfig.get().dripstone.impalePinTicks) {
            // Ejecting the rider goes through removePassenger, which shatters an impaling spike
            // with fragments and sound. The discard that follows covers a spike that is not
            // impaling.
            this.ejectPassengers();
            discard();
        }
    }

    /** Plants the spike where it stands, facing along its last flight. */
    private void plant() {
        this.pinnedTicks = 0;
        this.entityData.set(PINNED, true);
        if (this.getDeltaMovement().lengthSqr() > 1.0e-6) {
            setFacing(this.getDeltaMovement());
        }
        this.setDeltaMovement(Vec3.ZERO);
        this.hasImpulse = true;
    }

    /**
     * A standing spike driven up beneath an entity's feet. Same lifecycle as
     * {@link #plant}. {@code false} when the victim could not be mounted on it.
     */
    public static boolean skewer(SpellContext context, LivingEntity victim) {
        ServerLevel world = context.world();
        SpellProjectileEntity spike = new SpellProjectileEntity(ModEntities.SPELL_PROJECTILE.get(), world);
        // Not built through create(): the ground spike gets no impact radius and
        // no gravity.
        spike.setOwner(context.caster());
        // Passing 0.0 for impactRadius and gravity gives the ground spike no splash and no fall.
        // The lifetime of the pin time plus 40 ticks only matters until plant() takes over.
        spike.configure(context.composition(), context.power(), 0.0, 0.0,
            MoManaConfig.get().dripstone.impalePinTicks + 40);
        // This must come before startRiding, because canAddPassenger accepts a rider only while
        // impaling is set.
        spike.setImpaling(true);
        spike.setFacing(new Vec3(0.0, 1.0, 0.0));
        spike.entityData.set(GROUND_SPIKE, true);
        spike.setPos(victim.getX(), victim.getY(), victim.getZ());
        // The spike is added to the world before the victim mounts it. If mounting is refused it
        // is discarded again and the caller gets false.
        world.addFreshEntity(spike);
        if (!victim.startRiding(spike, true)) {
            spike.discard();
            return false;
        }
        spike.plant();
        return true;
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        if (this.isGroundSpike()) {
            // The rider stands on the spike's crown.
            moveFunction.accept(passenger, this.getX(), this.getY() + 0.45, this.getZ());
            return;
        }
        // The rider is sunk onto the shaft by a fraction of their own height.
        moveFunction.accept(passenger, this.getX(), this.getY() - passenger.getBbHeight() * 0.35, this.getZ());
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // There is at most one rider, and only an impaling bolt accepts one.
        return this.impaling && this.getPassengers().isEmpty();
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        // Freeing the rider shatters the spike.
        if (this.impaling && this.level() instanceof ServerLevel && !this.isRemoved()) {
            shatter();
        }
    }

    /** The spike breaks: fragments, the shatter sound, gone. */
    private void shatter() {
        if (this.level() instanceof ServerLevel world) {
            SpellFx.burst(world, this.manipulation(), this.position(), 0.6, 12);
            world.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.POINTED_DRIPSTONE_BREAK, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
        discard();
    }

    // ---- crackling -------------------------------------------------------

    /** Discharges the lance exactly once, then stays until its lifetime runs out. */
    private void tickCracklingLance() {
        if (!(this.level() instanceof ServerLevel world)) {
            return;
        }
        // The spent flag is saved, so a lance loaded after it fired does not discharge again. It
        // just waits out its lifetime.
        if (!cracklingSpent) {
            cracklingSpent = true;
            discharge(world);
        }
        if (++this.ticksAlive >= lifetimeTicks) {
            discard();
        }
    }

    private void discharge(ServerLevel world) {
        Vec3 origin = this.position();
        Vec3 axis = facing();
        Vec3 far = origin.add(axis.scale(CRACKLING_RANGE));
        // Terrain ahead shortens the lance, to no less than one block.
        HitResult terrain = world.clip(new ClipContext(origin, far,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // A lance that meets terrain ends there, but never shorter than one block. For example, a
        // wall 0.4 blocks ahead still gives a 1-block lance.
        double length = terrain.getType() == HitResult.Type.MISS
            ? CRACKLING_RANGE : Math.max(1.0, origin.distanceTo(terrain.getLocation()));
        Vec3 endpoint = origin.add(axis.scale(length));
        List<CracklingLance.Branch> branches = CracklingLance.branches(axis, length, cracklingSeed(), power());
        // Length and start are synced before the context check. A lance discarded below still
        // carries them.
        this.entityData.set(CRACKLING_LENGTH, (float) length);
        this.entityData.set(CRACKLING_START, this.tickCount);

        ManaManipulation manipulation = manipulation();
        SpellContext context = contextAt(world, endpoint, null);
        if (manipulation == null || context == null) {
            discard();
            return;
        }
        double lateral = CracklingLance.lateralReach(length, branches);
        // The search box spans the lance, grown by the furthest reach of its branches. share()
        // then decides who is actually caught; a share of zero is left untouched.
        AABB swept = new AABB(origin, endpoint).inflate(lateral);
        UUID owner = ownerUuidOrNull();
        List<Vec3> struckAt = new ArrayList<>();
        for (Entity caught : world.getEntities(this.getOwner(), swept,
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator()
                    && (owner == null || !Summons.isSummonOf(e, owner)))) {
            Vec3 relative = caught.getBoundingBox().getCenter().subtract(origin);
            double share = CracklingLance.share(axis, length, branches, relative);
            if (share > 0.0) {
                // Scaled by how close the entity lies to the lance and its
                // branches; the caster's summons are spared.
                manipulation.affectEntity(context, caught, power, share);
                struckAt.add(caught.position());
            }
        }
        awardIfSpread(struckAt);
        manipulation.affectWorld(context, endpoint, impactRadius, power);
        manipulation.spawnImpact(context, endpoint, impactRadius, power);
        SpellSounds.impact(world, endpoint, manipulation, tier());
    }

    // ---- homing ---------------------------------------------------------

    /** Bends the flight toward the nearest living mark in reach - a turn toward
     *  it, not a snap. */
    private void steerToward(ServerLevel world) {
        Entity target = world.getNearestEntity(LivingEntity.class,
            TargetingConditions.forNonCombat().range(HOMING_RANGE).ignoreLineOfSight(),
            null, this.getX(), this.getY(), this.getZ(),
            this.getBoundingBox().inflate(HOMING_RANGE));
        // Only the single nearest living entity is considered. When that is the owner, dead, or
        // one of the owner's summons, the bolt flies straight this tick.
        if (target == null || target == this.getOwner()
                || !target.isAlive()
                // Never home on your own summons.
                || Summons.isSummonOf(target, ownerUuidOrNull())) {
            return;
        }
        Vec3 desired = target.getBoundingBox().getCenter().subtract(this.position()).normalize();
        Vec3 velocity = this.getDeltaMovement();
        double speed = velocity.length();
        // Each tick blends 22% of the way toward the target and keeps the current speed. Only the
        // direction changes.
        Vec3 heading = velocity.normalize().scale(1.0 - HOMING_TURN).add(desired.scale(HOMING_TURN)).normalize();
        this.setDeltaMovement(heading.scale(speed));
    }

    @Nullable
    private UUID ownerUuidOrNull() {
        Entity owner = this.getOwner();
        return owner == null ? null : owner.getUUID();
    }

    // ---- collision --------------------------------------------------------

    @Override
    protected boolean canHitEntity(Entity entity) {
        // A wave never hits entities directly - its sweep handles them.
        return !isWave() && super.canHitEntity(entity)
            && !entity.isSpectator() && entity != this.getOwner()
            // one hit per entity
            && !struck.contains(entity.getUUID());
    }

    /** Where on the host to sit - derived from this bolt's UUID and scaled by the
     *  host's bounding box, so it is stable without being stored. */
    private Vec3 embedOffsetFor(Entity host) {
        long seed = this.getUUID().getLeastSignificantBits();
        double spread = host.getBbWidth() * 0.55;
        // Three bytes of the UUID's low half pick the spot. Byte 0 sets x and byte 2 sets z, each
        // across ±half of 55% of the host's width. Byte 1 sets the height, from 35% of the host's
        // height at 0 up to 70% at 255. For a 0.6-wide host, x stays within about ±0.165 blocks.
        // Client and server share the entity UUID, so both place the bolt alike.
        return new Vec3(
            ((seed & 0xFFL) / 255.0 - 0.5) * spread,
            host.getBbHeight() * (0.35 + ((seed >> 8) & 0xFFL) / 255.0 * 0.35),
            (((seed >> 16) & 0xFFL) / 255.0 - 0.5) * spread);
    }

    private void tickEmbedded() {
            Entity host = embeddedHost();
            if (host == null || !host.isAlive()) {
                // Only the server discards here. A client whose host has vanished just stops
                // updating and waits for the removal.
                if (this.level() instanceof ServerLevel) {
                    discard();
                }
                return;
            }
            // The bolt follows its host on both sides every tick. Only the server counts the embed
            // window, pulses and discards.
            Vec3 offset = embedOffsetFor(host);
            this.setDeltaMovement(Vec3.ZERO);
            this.setPos(host.getX() + offset.x, host.getY() + offset.y, host.getZ() + offset.z);
            if (!(this.level() instanceof ServerLevel world)) {
                return;
            }
            // The countdown runs before the pulse. With 20 embed ticks and a 4-tick interval,
            // pulses fall on ticks 4, 8, 12 and 16, and the bolt goes on tick 20 without a fifth
            // pulse.
            if (--embedRemaining <= 0) {
                discard();
                return;
            }
            if (++sinceEmbedPulse >= embedPulseTicks) {
                sinceEmbedPulse = 0;
                pulseEmbedded(world, host);
            }
    }

    /** Leaps from the first target to the nearest entity not yet hit, weaker with
     *  each hop. */
    private void chainFrom(ServerLevel world, SpellContext context, ManaManipulation manipulation,
                           Entity first, LivingEntity caster) {
        // Entities this bolt has already pierced or impaled start as visited, so the chain never
        // leaps back to them.
        Set<UUID> visited = new HashSet<>(struck);
        visited.add(first.getUUID());
        Entity current = first;
        double share = 1.0;
        for (int hop = 0; hop < chainJumps; hop++) {
            Entity next = nearestUnvisited(world, caster, current, visited);
            if (next == null) {
                return;
            }
            ManaArcs.draw(world, midpoint(current), midpoint(next), 2);
            // Each hop keeps three quarters of the previous share: 0.75, then 0.5625, then about
            // 0.42 of the power.
            share *= CHAIN_FALLOFF;
            manipulation.affectEntity(context, next, power * share, 1.0);
            visited.add(next.getUUID());
            current = next;
        }
    }

    @Nullable
    private Entity nearestUnvisited(ServerLevel world, LivingEntity caster, Entity from, Set<UUID> visited) {
        AABB box = from.getBoundingBox().inflate(chainRange);
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity candidate : world.getEntities(caster, box,
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator()
                    && !visited.contains(e.getUUID()))) {
            double distance = candidate.distanceToSqr(from);
            // The box query reaches into its corners, beyond chainRange. The squared-distance
            // check trims candidates to a true sphere. The caster is excluded by the query itself.
            if (distance < bestDistance && distance <= chainRange * chainRange) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    /** Arcs are drawn at chest height. */
    private static Vec3 midpoint(Entity entity) {
        return entity.position().add(0.0, entity.getBbHeight() * 0.55, 0.0);
    }

    // ---- carrying ----------------------------------------------------

    /** Carries the caster along the bolt's heading and clears their fall distance. */
    private void carryCaster() {
        if (!(this.getOwner() instanceof LivingEntity caster) || !caster.isAlive() || caster.isSpectator()) {
            return;
        }
        Vec3 heading = this.getDeltaMovement();
        if (heading.lengthSqr() < 1.0e-6) {
            return;
        }
        // The caster moves at 92% of the bolt's velocity. Clearing the fall distance each tick
        // keeps a landing after the ride from hurting.
        caster.setDeltaMovement(heading.scale(CARRY_SPEED_SHARE));
        caster.hurtMarked = true;
        caster.fallDistance = 0.0F;
    }

    // ---- wave ----------------------------------------------------------

    /** Hits whoever stands in the wave's front, once each, and pushes them along. */
    private void sweep(ServerLevel world) {
        ManaManipulation manipulation = manipulation();
        SpellContext context = contextAt(world, this.position(), null);
        if (manipulation == null || context == null) {
            return;
        }
        // The front is the wave's full width across x and z, and two blocks tall, centred on the
        // bolt.
        double half = waveWidth() * 0.5;
        AABB front = new AABB(this.getX() - half, this.getY() - 1.0, this.getZ() - half,
            this.getX() + half, this.getY() + 1.0, this.getZ() + half);
        for (Entity caught : world.getEntities(this.getOwner(), front,
                e -> e instanceof LivingEntity && e.isAlive()
                    && !e.isSpectator() && !swept.contains(e.getUUID()))) {
            // The entity is recorded before it is affected, so each one is hit by a wave only once
            // over its whole flight.
            swept.add(caught.getUUID());
            manipulation.affectEntity(context, caught, power, 1.0);
            Vec3 push = this.getDeltaMovement().normalize().scale(WAVE_CARRY);
            // The push follows the wave's horizontal heading at 0.55, with a fixed 0.28 lift.
            caught.push(push.x, WAVE_LIFT, push.z);
            caught.hurtMarked = true;
        }
        // Lays wet ground behind it every few ticks.
        if (++sinceTrail >= WAVE_TRAIL_INTERVAL) {
            sinceTrail = 0;
            GroundEffectSpawner.ground(
                world, this.position(), half,
                MoManaConfig.get().groundEffects.groundDurationTicks,
                GroundEffectType.WET);
        }
    }

    // ---- embed pulses ----------------------------------------------------

    /** One pulse of an embedded bolt against its host, at a reduced share of its
     *  power. */
    private void pulseEmbedded(ServerLevel world, Entity host) {
        ManaManipulation manipulation = manipulation();
        SpellContext context = contextAt(world, this.position(), host);
        if (manipulation == null || context == null) {
            discard();
            return;
        }
        manipulation.affectEntity(context, host, power * EMBED_PULSE_SHARE, 1.0);
        // The trail puff is raised to half the host's height above the bolt.
        manipulation.spawnTrail(world, this.position().add(0.0, host.getBbHeight() * 0.5, 0.0), power);
    }

    /** The spell context rebuilt from this bolt's state; {@code null} without a
     *  living owner, rune, manipulation or form. */
    @Nullable
    private SpellContext contextAt(ServerLevel world, Vec3 at, @Nullable Entity target) {
        RuneDefinition rune = rune();
        ManaManipulation manipulation = rune == null ? null : rune.manipulation();
        SpellForm form = SpellFormRegistry.get(formId);
        if (rune == null || manipulation == null || form == null || !(this.getOwner() instanceof LivingEntity caster)) {
            return null;
        }
        // A bolt at rest, such as an embedded one, has no heading, so the context faces straight
        // down instead.
        return new SpellContext(world, caster, new SpellComposition(rune, form, committedMana, tier()),
            at, this.getDeltaMovement().lengthSqr() < 1.0e-6 ? new Vec3(0.0, -1.0, 0.0) : this.getDeltaMovement().normalize(),
            at, target, 0.0, 0.0, SpellMagnitude.fromDamage(power, manipulation, tier()), world.getGameTime());
    }

    /** Where this tick's move segment enters the target's box (or the box grown
     *  slightly); falls back to the hit location. */
    private Vec3 impactPoint(HitResult hitResult, @Nullable Entity directTarget) {
        if (directTarget == null) {
            return hitResult.getLocation();
        }
        Vec3 from = this.position();
        Vec3 to = from.add(this.getDeltaMovement());
        // The move segment is clipped against the target's box first, then against the box grown
        // by 0.3, since the hit test can report a hit the raw box does not meet. If both miss, the
        // reported hit location is used.
        return directTarget.getBoundingBox().clip(from, to)
            .or(() -> directTarget.getBoundingBox().inflate(0.3).clip(from, to))
            .orElse(hitResult.getLocation());
    }

    // ---- impact ---------------------------------------------------------

    @Override
    protected void onHit(HitResult hitResult) {
        // Clients run only the base hit handling. Every effect, award and state change below
        // happens on the server.
        if (!(this.level() instanceof ServerLevel world)) {
            super.onHit(hitResult);
            return;
        }
        super.onHit(hitResult);
        RuneDefinition rune = rune();
        ManaManipulation manipulation = rune == null ? null : rune.manipulation();
        SpellForm form = SpellFormRegistry.get(formId);

        if (rune == null || manipulation == null || form == null || !(this.getOwner() instanceof LivingEntity caster)) {
            // Incomplete identity: no impact effect.
            discard();
            return;
        }

        Entity directTarget = hitResult instanceof EntityHitResult entityHit ? entityHit.getEntity() : null;
        Vec3 at = impactPoint(hitResult, directTarget);
        SpellContext context = contextAt(world, at, directTarget);
        if (context == null) {
            discard();
            return;
        }

        double falloff = beamFalloff(at);

        // Every hit gets the direct effect, splash, impact effects and any explosion before
        // anything below decides whether the bolt embeds, impales, pierces or ends. A pass-through
        // hit is therefore a full impact.
        if (directTarget != null) {
            // Disintegrated: a target at full health killed by the annihilator.
            boolean wasUnhurt = directTarget instanceof LivingEntity living &&
                living.getHealth() >= living.getMaxHealth() - 1.0e-4;
            manipulation.affectEntity(context, directTarget, power, falloff);
            if (wasUnhurt && isAnnihilator() && !directTarget.isAlive()) {
                award(ModAdvancements.DISINTEGRATED);
            }
            awardIfSniffer(directTarget);
        }
        // Splash - everyone else inside the radius, at falloff from the point of
        // impact.
        for (Entity nearby : SpellEffects.entitiesAround(world, caster, at, impactRadius)) {
            // The direct target already took the unscaled hit above and is left out of the splash.
            if (nearby == directTarget) {
                continue;
            }
            manipulation.affectEntity(context, nearby, power,
                SpellEffects.falloff(at, nearby, impactRadius) * falloff);
            awardIfSniffer(nearby);
        }

        manipulation.affectProjectileImpact(context, this, at, impactRadius, power);

        manipulation.spawnImpact(context, at, impactRadius, power);
        SpellSounds.impact(world, at, manipulation, tier());

        // Explosion on impact; breaks blocks only when the config allows it.
        if (explosionPower > 0.0f) {
            SpellExplosions.detonate(
                world, caster, at.x, at.y, at.z, explosionPower,
                MoManaConfig.get().scaling.spellExplosionsBreakBlocks
                    ? Level.ExplosionInteraction.MOB
                    : Level.ExplosionInteraction.NONE);
        }

        // Meteor: a fiery blast, a nova and lingering smoke where it lands.
        if (meteor) {
            SpellFx.explosion(world, ManaManipulations.IGNITE,
                at, Math.max(2.5, impactRadius * 0.9), 2);
            SpellFx.nova(world, ManaManipulations.IGNITE,
                at, Math.max(3.0, impactRadius * 1.6), 2);
            SpellFx.smoke(world, at.add(0.0, 1.0, 0.0), 1.6, 14);
        }

        // Chain: the first target arcs on to the next within reach.
        if (chainJumps > 0 && directTarget != null) {
            chainFrom(world, context, manipulation, directTarget, caster);
        }

        // Embed: the bolt sticks in a living target and pulses until its window
        // closes. An impaling spike lodges only in what it cannot carry, and only empty.
        if (directTarget != null && embedTicks > 0 && directTarget.isAlive()
            && !(impaling && (canImpale(directTarget) || !this.getPassengers().isEmpty()))) {
            embedRemaining = embedTicks;
            sinceEmbedPulse = 0;
            setFacing(this.getDeltaMovement()); // the shaft stands along its flight
            this.setDeltaMovement(Vec3.ZERO);
            this.entityData.set(EMBEDDED_TARGET, directTarget.getId());
            return;
        }

        // Impaling: the target is mounted on the bolt and carried along.
        if (impaling && directTarget != null && this.getPassengers().isEmpty() && canImpale(directTarget)) {
            // The target is marked struck before it is mounted. Otherwise later hit passes this
            // tick could hit the rider again.
            struck.add(directTarget.getUUID());
            directTarget.startRiding(this, true);
            // startRiding can be refused, for example by canAddPassenger when the spike already
            // holds someone. Then the spike goes rather than flying on empty.
            if (!directTarget.isPassenger()) {
                discard(); // the ride was refused
            }
            return;
        }
        // A spike that already carries a rider passes through further targets.
        if (impaling && directTarget != null && !this.getPassengers().isEmpty()) {
            struck.add(directTarget.getUUID());
            return;
        }

        // Pierce: the bolt carries on through what it strikes.
        if (directTarget != null && pierceRemaining > 0) {
            // Marking the entity struck is what lets the hit loop in tick move on to the next
            // entity on the same segment.
            struck.add(directTarget.getUUID());
            pierceRemaining--;
            return;
        }

        // An annihilator that stops at a block or a final target starts its linger with the beam
        // ending at the impact point. It is not discarded.
        if (isAnnihilator()) {
            beginAnnihilatorLinger(at);
            return;
        } else if (impaling && !this.getPassengers().isEmpty()) {
            plant(); // the spike stands where it ended
        } else {
            discard();
        }
    }

    // ---- persistence ----------------------------------------------------

    @Override
    protected void addAdditionalSaveData(CompoundTag nbt) {
        super.addAdditionalSaveData(nbt);
        nbt.putString("Rune", runeId.toString());
        nbt.putString("Form", formId.toString());
        nbt.putDouble("CommittedMana", committedMana);
        nbt.putInt("Tier", tier.ordinal());
        nbt.putBoolean("CarriesCaster", carriesCaster);
        nbt.putFloat("WaveWidth", waveWidth());
        nbt.putInt("ChainJumps", chainJumps);
        nbt.putDouble("ChainRange", chainRange);
        nbt.putInt("EmbedTicks", embedTicks);
        nbt.putInt("EmbedPulse", embedPulseTicks);
        nbt.putInt("EmbedRemaining", embedRemaining);
        nbt.putInt("EmbedSincePulse", sinceEmbedPulse);
        nbt.putDouble("Power", power);
        nbt.putDouble("ImpactRadius", impactRadius);
        nbt.putDouble("Gravity", gravity);
        nbt.putInt("Lifetime", lifetimeTicks);
        nbt.putInt("TicksAlive", ticksAlive);
        nbt.putInt("Pierce", pierceRemaining);
        nbt.putBoolean("Homing", homing);
        // Tracking state is kept only while steering remains.
        if (trackTarget != null && trackRemaining > 0) {
            nbt.putUUID("TrackTarget", trackTarget);
            nbt.putInt("TrackRemaining", trackRemaining);
            nbt.putInt("TrackTotal", trackTotal);
            nbt.putDouble("TrackSpeed", trackSpeed);
            nbt.putDouble("TrackOriginX", trackOrigin.x);
            nbt.putDouble("TrackOriginY", trackOrigin.y);
            nbt.putDouble("TrackOriginZ", trackOrigin.z);
            nbt.putDouble("TrackDistance", trackDistance);
        }
        nbt.putFloat("ExplosionPower", explosionPower);
        nbt.putBoolean("Meteor", meteor);
        nbt.putBoolean("Impaling", impaling);
        nbt.putBoolean("Pinned", isPinned());
        nbt.putBoolean("GroundSpike", isGroundSpike());
        nbt.putInt("PinnedTicks", pinnedTicks);
        nbt.putBoolean("Annihilator", isAnnihilator());
        nbt.putBoolean("AnnihilatorSpent", isAnnihilatorSpent());
        nbt.putFloat("AnnihilatorBeamLength", annihilatorBeamLength());
        nbt.putInt("AnnihilatorLingerStart", this.entityData.get(ANNIHILATOR_LINGER_START));
        nbt.putInt("AnnihilatorLingerTicks", annihilatorLingerTicks);
        Vec3 annihilatorDirection = annihilatorDirection();
        nbt.putDouble("AnnihilatorDirectionX", annihilatorDirection.x);
        nbt.putDouble("AnnihilatorDirectionY", annihilatorDirection.y);
        nbt.putDouble("AnnihilatorDirectionZ", annihilatorDirection.z);
        nbt.putBoolean("Crackling", isCracklingLance());
        nbt.putInt("CracklingSeed", cracklingSeed());
        nbt.putFloat("CracklingLength", cracklingLength());
        nbt.putInt("CracklingStart", this.entityData.get(CRACKLING_START));
        nbt.putBoolean("CracklingSpent", cracklingSpent);
        if (annihilatorOrigin != null) {
            nbt.putDouble("AnnihilatorOriginX", annihilatorOrigin.x);
            nbt.putDouble("AnnihilatorOriginY", annihilatorOrigin.y);
            nbt.putDouble("AnnihilatorOriginZ", annihilatorOrigin.z);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag nbt) {
        super.readAdditionalSaveData(nbt);
        ResourceLocation rune = ResourceLocation.tryParse(nbt.getString("Rune"));
        // The saved rune is only taken if it parses and migrates. Otherwise the default rune
        // stays.
        if (rune != null) {
            RuneDefinition migrated = RuneDefinitions.migrateLegacy(rune);
            if (migrated != null) {
                runeId = migrated.id();
            }
        }
        ResourceLocation form = ResourceLocation.tryParse(nbt.getString("Form"));
        if (form != null) {
            formId = form;
        }
        committedMana = nbt.getDouble("CommittedMana");
        ManipulationTier[] tiers = ManipulationTier.values();
        int ordinal = nbt.getInt("Tier");
        tier = tiers[Math.max(0, Math.min(tiers.length - 1, ordinal))];
        carriesCaster = nbt.getBoolean("CarriesCaster");
        this.entityData.set(WAVE_WIDTH, nbt.getFloat("WaveWidth"));
        chainJumps = nbt.getInt("ChainJumps");
        // Saves without ChainRange load the field's default reach of 6 blocks.
        chainRange = nbt.contains("ChainRange") ? nbt.getDouble("ChainRange") : 6.0;
        embedTicks = nbt.getInt("EmbedTicks");
        // The same floor of four as setEmbed. A missing key, read as 0, becomes 4.
        embedPulseTicks = Math.max(MIN_EMBED_PULSE_TICKS, nbt.getInt("EmbedPulse"));
        embedRemaining = nbt.getInt("EmbedRemaining");
        sinceEmbedPulse = nbt.getInt("EmbedSincePulse");
        power = nbt.getDouble("Power");
        impactRadius = nbt.getDouble("ImpactRadius");
        gravity = nbt.getDouble("Gravity");
        lifetimeTicks = nbt.getInt("Lifetime");
        ticksAlive = nbt.getInt("TicksAlive");
        pierceRemaining = nbt.getInt("Pierce");
        homing = nbt.getBoolean("Homing");
        if (nbt.hasUUID("TrackTarget")) {
            trackTarget = nbt.getUUID("TrackTarget");
            trackRemaining = nbt.getInt("TrackRemaining");
            trackTotal = Math.max(1, nbt.getInt("TrackTotal"));
            trackSpeed = nbt.getDouble("TrackSpeed");
            trackOrigin = new Vec3(nbt.getDouble("TrackOriginX"), nbt.getDouble("TrackOriginY"), nbt.getDouble("TrackOriginZ"));
            trackDistance = nbt.getDouble("TrackDistance");
        }
        explosionPower = nbt.getFloat("ExplosionPower");
        meteor = nbt.getBoolean("Meteor");
        this.entityData.set(METEOR, meteor);
        impaling = nbt.getBoolean("Impaling");
        this.entityData.set(PINNED, nbt.getBoolean("Pinned"));
        this.entityData.set(GROUND_SPIKE, nbt.getBoolean("GroundSpike"));
        // Saves without PinnedTicks load the "not yet planted" value of -1.
        pinnedTicks = nbt.contains("PinnedTicks") ? nbt.getInt("PinnedTicks") : -1;
        this.entityData.set(ANNIHILATOR, nbt.getBoolean("Annihilator"));
        this.entityData.set(ANNIHILATOR_SPENT, nbt.getBoolean("AnnihilatorSpent"));
        this.entityData.set(ANNIHILATOR_BEAM_LENGTH, nbt.getFloat("AnnihilatorBeamLength"));
        this.entityData.set(ANNIHILATOR_LINGER_START, nbt.getInt("AnnihilatorLingerStart"));
        annihilatorLingerTicks = nbt.getInt("AnnihilatorLingerTicks");
        if (nbt.contains("AnnihilatorDirectionX")) {
            setAnnihilatorDirection(new Vec3(nbt.getDouble("AnnihilatorDirectionX"),
                nbt.getDouble("AnnihilatorDirectionY"), nbt.getDouble("AnnihilatorDirectionZ")));
        }
        this.entityData.set(CRACKLING, nbt.getBoolean("Crackling"));
        this.entityData.set(CRACKLING_SEED, nbt.getInt("CracklingSeed"));
        this.entityData.set(CRACKLING_LENGTH, nbt.getFloat("CracklingLength"));
        this.entityData.set(CRACKLING_START, nbt.getInt("CracklingStart"));
        cracklingSpent = nbt.getBoolean("CracklingSpent");
        if (nbt.contains("AnnihilatorOriginX")) {
            annihilatorOrigin = new Vec3(nbt.getDouble("AnnihilatorOriginX"), nbt.getDouble("AnnihilatorOriginY"),
                nbt.getDouble("AnnihilatorOriginZ"));
        }
        // This runs after every identity field is loaded, so clients see the restored rune, form,
        // tier and power.
        syncTrackedIdentity();

        // The lifetime is not synced, so correcting it after the sync above changes nothing for
        // clients.
        if (lifetimeTicks <= 0) {
            // A missing or zero lifetime falls back to the default.
            lifetimeTicks = 120;
            MoMana.LOGGER.debug("Loaded spell projectile with no lifetime; defaulting.");
        }
    }
}
