/*
 * Attaches per-entity state to every LivingEntity: a lazily created ManaData, a map of
 * manipulation afflictions, and timers with attacker UUIDs for magical drowning and slams. The
 * marking methods only lengthen or strengthen that state. Three injections at the end of tick
 * count it down on the server side and apply damage, velocity changes and particles. ManaData and
 * afflictions are written on save and restored on load, while drowning and slam timers are not
 * saved. Two injections at the head of methods stop summons from hurting their summoner and stop
 * summons from dropping experience, unless the config allows it.
 */
package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflicted;
import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.entity.Summons;
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaHolder;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives every LivingEntity an attached ManaData (lazily created, persisted to
 * NBT), along with manipulation afflictions, magical drowning and slams.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin implements ManaAfflicted, ManaHolder {

    /**
     * The field stays null until something asks for it or until a save containing mana data is
     * loaded. While it is null, the write hook skips it.
     */
    @Unique
    private ManaData mo_mana$manaData;

    @Override
    public ManaData mo_mana$getManaData() {
        if (mo_mana$manaData == null) {
            mo_mana$manaData = new ManaData((LivingEntity) (Object) this);
        }
        return mo_mana$manaData;
    }

    /** Active afflictions: manipulation id → { ticks remaining, strength }. */
    @Unique
    private final Map<ResourceLocation, int[]> mo_mana$afflictions = new HashMap<>();

    /** Remaining ticks of magical drowning. */
    @Unique
    private int mo_mana$drownTicks;

    /**
     * The attacker is stored as a UUID and resolved with world.getEntity at each pulse. If that
     * entity is gone or unloaded, the lookup yields null and the damage has no attacker.
     */
    @Unique
    @Nullable
    private UUID mo_mana$drownAttacker;

    /** Remaining ticks during which the next collision deals slam damage. */
    @Unique
    private int mo_mana$slamTicks;

    /**
     * This field is resolved the same way as the drowning attacker and is cleared once a slam
     * deals damage.
     */
    @Unique
    @Nullable
    private UUID mo_mana$slamAttacker;

    @Override
    public boolean mo_mana$hasAffliction(ResourceLocation manipulation) {
        // An entry stays in the map until its ticks run out in the affliction tick, so this is
        // true up to the last tick.
        return mo_mana$afflictions.containsKey(manipulation);
    }

    @Override
    public int mo_mana$afflictionStrength(ResourceLocation manipulation) {
        int[] state = mo_mana$afflictions.get(manipulation);
        // A missing affliction returns -1. Stored strength is zero-based, because the tick logic
        // adds 1 before using it.
        return state == null ? -1 : state[1];
    }

    @Override
    public void mo_mana$clearAffliction(ResourceLocation manipulation) {
        mo_mana$afflictions.remove(manipulation);
    }

    @Override
    public void mo_mana$markDrowning(int ticks, @Nullable UUID attacker) {
        // A new drowning only extends the remaining time, never shortens it.
        mo_mana$drownTicks = Math.max(mo_mana$drownTicks, ticks);
        // The attacker is replaced even when the ticks are not extended. For example, with 100
        // ticks left, marking 40 keeps 100 but credits the new attacker, and a null attacker
        // removes the credit.
        mo_mana$drownAttacker = attacker;
    }

    /** While drowning, the entity takes damage once every configured pulse interval. */
    @Inject(method = "tick()V", at = @At("TAIL"))
    private void mo_mana$tickDrowning(CallbackInfo ci) {
        // Checking the cheap counter first lets an entity that is not drowning skip the cast and
        // the level check.
        if (mo_mana$drownTicks <= 0) {
            return;
        }
        LivingEntity self = (LivingEntity) (Object) this;
        // Client copies never count down or deal damage.
        if (!(self.level() instanceof ServerLevel world)) {
            return;
        }
        mo_mana$drownTicks--;
        MoManaConfig.Tags cfg = MoManaConfig.get().tags;
        // Pulses follow the entity's tickCount, not the moment drowning began, so the first hit
        // can land anywhere within the interval. Math.max guards against an interval of zero or
        // below, which would otherwise cause a modulo by zero. For example, with an interval of 20
        // and 30 drowning ticks, there are one or two hits.
        if (self.tickCount % Math.max(1, cfg.drowningPulseTicks) == 0) {
            Entity attacker = mo_mana$drownAttacker == null ? null : world.getEntity(mo_mana$drownAttacker);
            SpellEffects.damage(self, ModDamageTypes.source(world, ModDamageTypes.LIQUEFY, attacker), cfg.drowningPulseDamage);
            SpellFx.wisp(world, ManaManipulations.LIQUEFY, new Vec3(self.getX(), self.getEyeY(), self.getZ()), 0.2, 6);
        }
        // The credit is dropped when drowning ends, so a later unattributed drowning is not blamed
        // on an old attacker.
        if (mo_mana$drownTicks <= 0) {
            mo_mana$drownAttacker = null;
        }
    }

    @Override
    public void mo_mana$applyAffliction(ResourceLocation manipulation, int ticks, int strength) {
        // Ticks and strength merge separately by maximum, in place. For example, an existing {40
        // ticks, strength 1} plus a new {100, 0} becomes {100, 1}.
        int[] existing = mo_mana$afflictions.get(manipulation);
        if (existing == null) {
            mo_mana$afflictions.put(manipulation, new int[] { ticks, strength });
        } else {
            // Never weaken or shorten an existing affliction.
            existing[0] = Math.max(existing[0], ticks);
            existing[1] = Math.max(existing[1], strength);
        }
    }

    /**
     * The default of 1.0 means no amplification. The multiplier returns to 1.0 after a slam lands
     * or the slam expires without a collision.
     */
    @Unique
    private double mo_mana$slamMultiplier = 1.0;

    /**
     * This holds the velocity from the end of the previous tick, which the slam uses as its impact
     * speed.
     */
    @Unique
    private Vec3 mo_mana$lastVelocity = Vec3.ZERO;

    @Override
    public void mo_mana$markSlam(int ticks, @Nullable UUID attacker, double multiplier) {
        // The ticks only extend, but the attacker is always replaced, as with drowning.
        mo_mana$slamTicks = Math.max(mo_mana$slamTicks, ticks);
        mo_mana$slamAttacker = attacker;
        // The multiplier only ratchets upward, never below 1.0, until a slam consumes it or the
        // slam expires.
        mo_mana$slamMultiplier = Math.max(mo_mana$slamMultiplier, Math.max(1.0, multiplier));
    }

    /**
     * The second half of SLAM: while afflicted you leave a trail, and the moment you
     * collide with a wall, or with a ceiling while moving up, you take damage from the
     * speed of the previous tick.
     */
    @Inject(method = "tick()V", at = @At("TAIL"))
    private void mo_mana$tickSlam(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // The velocity is recorded even while no slam is active, so a slam marked later has a real
        // prior velocity on its first tick.
        if (mo_mana$slamTicks <= 0 || !(self.level() instanceof ServerLevel world)) {
            mo_mana$lastVelocity = self.getDeltaMovement();
            return;
        }
        // The timer is decremented before the collision check, so a slam marked with 1 tick still
        // catches a collision on that tick.
        mo_mana$slamTicks--;
        // The trail appears only while airborne.
        if (!self.onGround()) {
            ManaManipulations.MOBILIZE.spawnTrail(world, new Vec3(self.getX(), self.getY(0.5), self.getZ()), 1.5);
        }
        Vec3 incoming = mo_mana$lastVelocity;
        mo_mana$lastVelocity = self.getDeltaMovement();
        double speed;
        // A wall hit counts only the horizontal speed, and it takes priority when both collision
        // flags are set. For example, a last velocity of (0.6, 0.1, 0.8) gives a speed of 1.0.
        if (self.horizontalCollision) {
            speed = Math.sqrt(incoming.x * incoming.x + incoming.z * incoming.z);
        } else if (self.verticalCollision && incoming.y > 0) {
            speed = incoming.y;
        } else {
            // If the timer runs out without a hit, the multiplier is reset so it cannot amplify a
            // later slam.
            if (mo_mana$slamTicks <= 0) {
                mo_mana$slamMultiplier = 1.0;
            }
            return;
        }
        // One impact spends the wound: a slam, not a standing rule about walls.
        mo_mana$slamTicks = 0;
        double multiplier = mo_mana$slamMultiplier;
        // The multiplier is used up here, before the damage check, so even a slam that deals no
        // damage resets it.
        mo_mana$slamMultiplier = 1.0;
        double damage = SpellScaling.slamDamage(speed) * multiplier;
        // Non-positive damage ends the slam quietly. The timer and multiplier are already spent,
        // but the attacker is not cleared.
        if (damage <= 0) {
            return;
        }
        Entity attacker = mo_mana$slamAttacker == null ? null : world.getEntity(mo_mana$slamAttacker);
        mo_mana$slamAttacker = null;
        SpellEffects.damage(self, ModDamageTypes.source(world, ModDamageTypes.MOBILIZE, attacker), damage);
        world.playSound(null, self.getX(), self.getY(), self.getZ(), SoundEvents.PLAYER_ATTACK_CRIT,
            SoundSource.PLAYERS, 0.8f, 0.9f + world.random.nextFloat() * 0.2f);
        SpellFx.pulse(world, ManaManipulations.MOBILIZE, new Vec3(self.getX(), self.getY(0.5), self.getZ()), 0.8);
        // An amplified slam plays the shatter synergy cue at the impact.
        if (multiplier > 1.0) {
            GroundSynergy.SHATTER.cue(world, self.position());
            // The announcement goes only to an attacker who resolves to a server player.
            if (attacker instanceof ServerPlayer caster) {
                GroundSynergy.SHATTER.announce(caster);
            }
        }
    }

    @Inject(method = "tick()V", at = @At("TAIL"))
    private void mo_mana$tickAfflictions(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Client copies and entities without afflictions leave here.
        if (!(self.level() instanceof ServerLevel world) || mo_mana$afflictions.isEmpty()) {
            return;
        }
        // An explicit iterator lets expired entries be removed during the loop without a
        // concurrent modification error.
        Iterator<Map.Entry<ResourceLocation, int[]>> it = mo_mana$afflictions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ResourceLocation, int[]> entry = it.next();
            int[] state = entry.getValue();
            // Stored strength 0 acts as 1 below.
            int strength = state[1] + 1;
            switch (entry.getKey().getPath()) {
                // IGNITE: keeps the target burning.
                case "ignite" -> {
                    if (self.tickCount % 10 == 0) {
                        // Every 10 ticks, the fire time is raised to at least 12 + 5 × strength
                        // without cutting an existing burn short, so strength 1 gives at least 17
                        // ticks.
                        self.igniteForTicks(Math.max(self.getRemainingFireTicks(), 12 + strength * 5));
                    }
                }
                // EXTRACT: heat pulled out — freezes and slows horizontal movement.
                case "extract" -> {
                    // Freezing grows by the strength each tick, capped at 80 ticks past the point
                    // at which the entity counts as frozen. Horizontal speed is kept at 0.88 for
                    // strength 1 and 0.80 for strength 3.
                    self.setTicksFrozen(Math.min(self.getTicksRequiredToFreeze() + 80, self.getTicksFrozen() + strength));
                    Vec3 v = self.getDeltaMovement();
                    double keep = 0.92 - strength * 0.04;
                    self.setDeltaMovement(v.x * keep, v.y, v.z * keep);
                }
                // DESTABILIZE: random shoves, more frequent and harder with strength.
                case "destabilize" -> {
                    // Shoves come every 10 ticks at strength 1 and every 4 ticks from strength 4
                    // upward. Their size scales linearly with strength.
                    if (self.tickCount % Math.max(4, 12 - strength * 2) == 0) {
                        self.push((world.random.nextDouble() - 0.5) * 0.12 * strength,
                            world.random.nextDouble() * 0.04 * strength,
                            (world.random.nextDouble() - 0.5) * 0.12 * strength);
                        self.hurtMarked = true;
                    }
                }
                // LIQUEFY: soaked — puts out fire and drags movement.
                case "liquefy" -> {
                    self.setRemainingFireTicks(0);
                    Vec3 v = self.getDeltaMovement();
                    // Horizontal speed is kept at 0.88 for strength 1 and bottoms out at 0.55 from
                    // strength 12. Vertical speed is kept at 0.96, with a floor of 0.9.
                    double friction = Math.max(0.55, 0.91 - strength * 0.03);
                    self.setDeltaMovement(v.x * friction, v.y * Math.max(0.9, 0.97 - strength * 0.01), v.z * friction);
                }
                // CONDENSE: crushing mass — heavy drag and capped upward speed.
                case "condense" -> {
                    Vec3 v = self.getDeltaMovement();
                    // Horizontal speed is kept at 0.69 for strength 1 and 0.60 for strength 2,
                    // reaching the 0.45 floor from strength 4. Rising is capped at 0.08, while
                    // falling is untouched.
                    double keep = Math.max(0.45, 0.78 - strength * 0.09);
                    self.setDeltaMovement(v.x * keep, Math.min(v.y, 0.08), v.z * keep);
                }
                // MOBILIZE: slight horizontal acceleration and upward drift.
                case "mobilize" -> {
                    Vec3 v = self.getDeltaMovement();
                    // The 1.5% boost per tick compounds, so horizontal speed grows about 1.35×
                    // over 20 ticks if nothing else slows it.
                    self.setDeltaMovement(v.x * 1.015, v.y + 0.006 * strength, v.z * 1.015);
                    self.hurtMarked = true;
                }
                // PROJECT: kinetic lash — occasional sting, scaling with strength.
                case "project" -> {
                    // The sting deals 0.15 damage every 20 ticks at strength 1, tightening to
                    // every 8 ticks from strength 4 upward. It carries no attacker.
                    if (self.tickCount % Math.max(8, 24 - strength * 4) == 0) {
                        SpellEffects.damage(self, ModDamageTypes.source(world, ModDamageTypes.PROJECT, null), 0.15 * strength);
                    }
                }
                default -> {
                    // Unknown/removed manipulation: just let it run out.
                }
            }
            // Periodic flavor wisp so the debuff is visible standing in a crowd.
            ManaManipulation manipulation = ManaManipulationRegistry.get(entry.getKey());
            // The wisp count grows with stored strength. Unregistered ids show no wisp but still
            // count down.
            if (manipulation != null && self.tickCount % 8 == 0) {
                SpellFx.wisp(world, manipulation, new Vec3(self.getX(), self.getY(0.55), self.getZ()), 0.25, 1 + state[1]);
            }
            // The decrement comes after the effect, so an entry with 1 tick, or even 0, acts once
            // before it is removed.
            if (--state[0] <= 0) {
                it.remove();
            }
        }
    }

    @Inject(method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void mo_mana$writeMana(CompoundTag nbt, CallbackInfo ci) {
        // Entities that never touched mana write nothing here.
        if (mo_mana$manaData != null) {
            mo_mana$manaData.writeNbt(nbt);
        }
    }

    @Inject(method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void mo_mana$readMana(CompoundTag nbt, CallbackInfo ci) {
        // ManaData is created on load only if it already exists or the save holds a "MoManaData"
        // compound.
        if (mo_mana$manaData != null || nbt.contains("MoManaData", Tag.TAG_COMPOUND)) {
            mo_mana$getManaData().readNbt(nbt);
        }
    }

    @Inject(method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void mo_mana$writeAfflictions(CompoundTag nbt, CallbackInfo ci) {
        // With no afflictions the list is omitted. On load, an empty list is read and the map is
        // simply cleared.
        if (mo_mana$afflictions.isEmpty()) {
            return;
        }
        ListTag list = new ListTag();
        for (Map.Entry<ResourceLocation, int[]> entry : mo_mana$afflictions.entrySet()) {
            CompoundTag effect = new CompoundTag();
            effect.putString("Manipulation", entry.getKey().toString());
            effect.putInt("Ticks", entry.getValue()[0]);
            effect.putInt("Strength", entry.getValue()[1]);
            list.add(effect);
        }
        nbt.put("MoManaAfflictions", list);
    }

    @Inject(method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void mo_mana$readAfflictions(CompoundTag nbt, CallbackInfo ci) {
        // The map is cleared first, so loading replaces the afflictions instead of merging them
        // into the in-memory ones.
        mo_mana$afflictions.clear();
        ListTag list = nbt.getList("MoManaAfflictions", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag effect = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(effect.getString("Manipulation"));
            // Missing NBT ints read as 0, so entries with unparsable ids or no remaining ticks are
            // dropped. Negative strength is raised to 0.
            if (id != null && effect.getInt("Ticks") > 0) {
                mo_mana$afflictions.put(id, new int[] { effect.getInt("Ticks"), Math.max(0, effect.getInt("Strength")) });
            }
        }
    }

    /** Summons can't hurt their own master unless the config says they can. */
    @Inject(method = "hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z", at = @At("HEAD"), cancellable = true)
    private void mo_mana$immuneToOwnSummons(DamageSource source, float amount,
                                            CallbackInfoReturnable<Boolean> cir) {
        // When the config allows it, summon damage to the summoner passes through untouched.
        if (MoManaConfig.get().conjuration.summonsCanHurtSummoner) {
            return;
        }
        LivingEntity self = (LivingEntity) (Object) this;
        // Both the causing entity and the direct entity are passed in, so a projectile fired by a
        // summon can also be traced back to it.
        SummonedEntity summon =
            Summons.responsibleSummon(source.getEntity(), source.getDirectEntity());
        if (summon != null && self.getUUID().equals(summon.mo_mana$getSummonerUuid())) {
            // Returning false from the head of hurt cancels the whole hit for the summoner.
            cir.setReturnValue(false);
        }
    }

    /** Summons drop no experience unless the config allows summon loot. */
    @Inject(method = "shouldDropExperience()Z", at = @At("HEAD"), cancellable = true)
    private void mo_mana$noSummonXp(CallbackInfoReturnable<Boolean> cir) {
        if (MoManaConfig.get().conjuration.summonsDropLoot) {
            return;
        }
        // An entity must implement SummonedEntity and also report that it is a summon; one that
        // never came from a summon still drops experience as usual.
        if ((Object) this instanceof SummonedEntity summon && summon.mo_mana$isSummon()) {
            cir.setReturnValue(false);
        }
    }
}
