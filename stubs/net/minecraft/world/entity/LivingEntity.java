// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.LivingEntity (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity;

import dev.architectury.event.events.common.EntityEvent;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A living entity: health over its attributes, effects, equipment, damage with the vanilla
 * invulnerability window, death (LIVING_DEATH, then removal 20 ticks later) and a plain travel step
 * (position += motion, then air drag; no gravity, since nothing in the stand-in holds it up).
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float lastScale = 1.0F;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected boolean dead;
    protected float lastHurt;
    protected int noActionTime;
    protected boolean jumping;
    public float xxa;
    public float yya;
    public float zza;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    private float speed;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private Entity lastHurtMob;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.lastScale = getScale();
        refreshDimensions();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.JUMP_STRENGTH);
    }

    /** Health and the other living state are plain fields in the stand-in. */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    // ===== Ticking =====

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        } else {
            lastHurtByPlayer = null;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        tickEffects();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
    }

    @Override
    public void tick() {
        super.tick();
        float scale = getScale();
        if (scale != lastScale) {
            lastScale = scale;
            refreshDimensions();
        }
        if (health > getMaxHealth()) {
            setHealth(getMaxHealth());
        }
        updatingUsingItem();
        if (!level().isClientSide) {
            detectEquipmentUpdates();
        }
        if (!isRemoved()) {
            aiStep();
        }
    }

    /** As vanilla: a changed equipment slot takes the old stack's modifiers off and puts the new stack's on. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (ItemStack.matches(last, now)) {
                continue;
            }
            last.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                    instance.addTransientModifier(modifier);
                }
            });
            lastEquipment.put(slot, now.copy());
        }
    }

    public void aiStep() {
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        travel(new Vec3(xxa, yya, zza));
        // Frozen ticks only ever fall by two here; the game raises them while a freezable entity
        // stands in powder snow.
        if (!level().isClientSide && !isDeadOrDying()) {
            setTicksFrozen(Math.max(0, getTicksFrozen() - 2));
        }
        if (!level().isClientSide && tickCount % 40 == 0 && isFullyFrozen() && canFreeze()) {
            hurt(damageSources().freeze(), 1.0F);
        }
    }

    protected void serverAiStep() {
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    /** Moves by the current motion, then applies air drag. */
    public void travel(Vec3 input) {
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().multiply(0.91, 0.98, 0.91));
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    // ===== Attributes and health =====

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getScale() {
        AttributeInstance scale = getAttribute(Attributes.SCALE);
        return scale == null ? 1.0F : (float) scale.getValue();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getType().getDimensions().scale(getScale());
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    /**
     * The game also refuses a player as a target on peaceful difficulty; this stub only asks the
     * target.
     */
    public boolean canAttack(LivingEntity target) {
        return target.canBeSeenAsEnemy();
    }

    /** Whether nothing solid stands between the two entities' eyes (at most 128 blocks apart). */
    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = entity.getEyePosition();
        return to.distanceTo(from) <= 128.0 && level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // ===== Damage and death =====

    public boolean hurt(DamageSource source, float amount) {
        // Unlike the game, no damage type skips the 10-tick cooldown here, and there is no shield
        // blocking or knockback; the whole amount goes to actuallyHurt.
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) {
            return false;
        }
        noActionTime = 0;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
            markHurt();
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
        }
        if (attacker instanceof Player player) {
            lastHurtByPlayerTime = 100;
            lastHurtByPlayer = player;
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /**
     * Subtracts the raw amount; the game first lowers it by armor, resistance and enchantments and
     * drains absorption hearts.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (!isInvulnerableTo(source) && amount != 0.0F) {
            setHealth(getHealth() - amount);
        }
    }

    /** Fires LIVING_DEATH (a false answer cancels the death), then drops loot and experience. */
    public void die(DamageSource source) {
        if (Boolean.FALSE.equals(EntityEvent.LIVING_DEATH.invoker().die(this, source).value())) {
            return;
        }
        if (!isRemoved() && !dead) {
            dead = true;
            if (level() instanceof ServerLevel serverLevel) {
                dropAllDeathLoot(serverLevel, source);
            }
        }
        setPose(Pose.DYING);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        dropFromLootTable(source, lastHurtByPlayerTime > 0);
        dropExperience(source.getEntity());
    }

    /** There are no loot tables in the stand-in, so nothing drops. */
    protected void dropFromLootTable(DamageSource source, boolean causedByPlayer) {
    }

    protected void dropExperience(@Nullable Entity killer) {
        // The game also requires the doMobLoot game rule and lets enchantments change the amount;
        // here the base reward drops unchanged.
        if (level() instanceof ServerLevel serverLevel && lastHurtByPlayerTime > 0 && shouldDropExperience()) {
            ExperienceOrb.award(serverLevel, position(), getBaseExperienceReward());
        }
    }

    protected boolean shouldDropExperience() {
        return true;
    }

    protected int getBaseExperienceReward() {
        return 0;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    @Nullable
    public Entity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity;
    }

    // ===== Effects =====

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /**
     * The source is ignored and, unlike the game, an effect the entity cannot be affected by is
     * still added.
     */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance existing = activeEffects.get(effect.getEffect());
        if (existing == null) {
            activeEffects.put(effect.getEffect(), effect);
            applyEffectModifiers(effect, true);
            return true;
        }
        int oldAmplifier = existing.getAmplifier();
        if (!existing.update(effect)) {
            return false;
        }
        if (existing.getAmplifier() != oldAmplifier) {
            applyEffectModifiers(existing, true);
        }
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance effect = it.next();
            if (!effect.tick()) {
                it.remove();
                applyEffectModifiers(effect, false);
            }
        }
    }

    private void applyEffectModifiers(MobEffectInstance effect, boolean add) {
        effect.getEffect().value().createModifiers(effect.getAmplifier(), (attribute, modifier) -> {
            AttributeInstance instance = getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(modifier.id());
                if (add) {
                    instance.addPermanentModifier(modifier);
                }
            }
        });
    }

    // ===== Equipment =====

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public abstract HumanoidArm getMainArm();

    public boolean hasInfiniteMaterials() {
        return false;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            useItemRemaining = stack.getItem().getUseDuration(stack, this);
            usedHand = hand;
        }
    }

    /** Counts the item use down while the item stays in hand; at zero the item is finished. */
    private void updatingUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
        } else if (--useItemRemaining == 0 && !level().isClientSide) {
            ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
            if (result != useItem) {
                setItemInHand(usedHand, result);
            }
            stopUsingItem();
        }
    }

    public void releaseUsingItem() {
        // The game first lets the held item react to the release, as a bow fires; this stub only
        // clears the use.
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    // ===== Saving =====

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only health is saved; the game also stores effects, attributes, hurt and death timers
        // and absorption, so those are lost on reload here.
        tag.putFloat("Health", getHealth());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
    }
}
