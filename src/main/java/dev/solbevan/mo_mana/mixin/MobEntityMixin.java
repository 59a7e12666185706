/*
 * Turns any mob into a summon bound to a summoner's UUID, with a lifetime countdown, an order
 * state and extra AI goals. mo_mana$makeSummon or a load from save data fills the fields and
 * installs the goals. The tick hook then counts the lifetime down on the server, draws wisps and
 * dismisses the mob at zero. A non-null summoner is the only marker of a summon, and every
 * injected hook returns early without one. Other hooks stop summons from targeting friendly
 * entities and from dropping loot unless the config allows it, and the save hooks store all summon
 * state under one compound.
 */
package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SummonOrder;
import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.entity.Summons;
import dev.solbevan.mo_mana.entity.goal.DefendSummonerGoal;
import dev.solbevan.mo_mana.entity.goal.FollowSummonerGoal;
import dev.solbevan.mo_mana.entity.goal.HoldPositionGoal;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManaManipulationRegistry;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class MobEntityMixin implements SummonedEntity {

    /**
     * Shadowed so the summon goals below can be added to the mob's own selectors.
     */
    @Shadow
    @Final
    protected GoalSelector goalSelector;

    @Shadow
    @Final
    protected GoalSelector targetSelector;

    /**
     * Called when a mob becomes a summon so it is not despawned while its lifetime runs.
     */
    @Shadow
    public abstract void setPersistenceRequired();

    /**
     * Null for ordinary mobs; every hook in this class checks it before doing anything.
     */
    @Unique
    private @Nullable UUID mo_mana$summoner;

    @Unique
    private @Nullable ResourceLocation mo_mana$manipulation;

    /**
     * Counts down once per server tick; the summon is dismissed when it reaches zero.
     */
    @Unique
    private int mo_mana$remainingTicks;

    /**
     * Guards against adding the goals twice, because both mo_mana$makeSummon and the load hook
     * call the installer.
     */
    @Unique
    private boolean mo_mana$goalsInstalled;

    @Override
    public @Nullable UUID mo_mana$getSummonerUuid() {
        return this.mo_mana$summoner;
    }

    @Override
    public @Nullable ResourceLocation mo_mana$getSummonManipulation() {
        return this.mo_mana$manipulation;
    }

    @Override
    public int mo_mana$getRemainingTicks() {
        return this.mo_mana$remainingTicks;
    }

    @Override
    public void mo_mana$setRemainingTicks(int ticks) {
        // Negative input is clamped to 0, and a value of 0 dismisses the summon on the next server
        // tick because the decrement takes it to -1.
        this.mo_mana$remainingTicks = Math.max(0, ticks);
    }

    @Override
    public void mo_mana$makeSummon(UUID summoner, ResourceLocation manipulationId, int lifetimeTicks) {
        this.mo_mana$summoner = summoner;
        this.mo_mana$manipulation = manipulationId;
        // The lifetime is at least 1, so a lifetime of 0 or less still ends after exactly one
        // tick. The summoner must be set before the goals are installed, because the installer
        // returns early while it is null.
        this.mo_mana$remainingTicks = Math.max(1, lifetimeTicks);
        this.setPersistenceRequired();
        this.mo_mana$installSummonGoals();
    }

    @Override
    public void mo_mana$dismiss() {
        // The cast through Object lets this mixin class reach the Mob it is applied to.
        Mob self = (Mob) (Object) this;
        // The dispersal effect is spawned only on the server, but the mob is discarded on either
        // side.
        if (self.level() instanceof ServerLevel world) {
            this.mo_mana$spawnDispersal(world, self.position());
        }
        self.discard();
    }

    @Unique
    private void mo_mana$installSummonGoals() {
        // Returns early for non-summons or when the goals are already in place, so repeated calls
        // add nothing.
        if (this.mo_mana$goalsInstalled || this.mo_mana$summoner == null) return;
        this.mo_mana$goalsInstalled = true;
        Mob self = (Mob) (Object) this;
        // Priority 0: the highest slot in the target selector.
        this.targetSelector.addGoal(0, new DefendSummonerGoal(self));
        // Hold runs at a higher priority than follow.
        this.goalSelector.addGoal(5, new HoldPositionGoal(self));
        this.goalSelector.addGoal(6, new FollowSummonerGoal(self));
    }

    @Inject(method = "tick()V", at = @At("TAIL"))
    private void mo_mana$tickSummon(CallbackInfo ci) {
        if (this.mo_mana$summoner == null) return;
        Mob self = (Mob) (Object) this;
        // The countdown runs only on the server.
        if (!(self.level() instanceof ServerLevel world)) return;

        // The counter is decremented before the check, so a summon with 1 tick left is dismissed
        // on this tick.
        if (--this.mo_mana$remainingTicks <= 0) {
            this.mo_mana$dismiss();
            return;
        }
        // Wisp particles on the summon, more often in its last 60 ticks.
        int interval = this.mo_mana$remainingTicks < 60 ? 3 : 12;
        // Uses the entity's own tickCount. For example, with 40 ticks remaining the interval is 3,
        // so wisps appear on every third tick.
        if (self.tickCount % interval == 0) {
            // A missing or unregistered manipulation id produces no wisps. The wisps are placed at
            // 60% of the bounding-box height.
            ManaManipulation manipulation = this.mo_mana$manipulation == null
                    ? null : ManaManipulationRegistry.get(this.mo_mana$manipulation);
            if (manipulation != null) {
                SpellFx.wisp(world, manipulation,
                        new Vec3(self.getX(), self.getY() + self.getBbHeight() * 0.6, self.getZ()),
                        0.3, 2);
            }
        }
    }

    @Unique
    private void mo_mana$spawnDispersal(ServerLevel world, Vec3 at) {
        ManaManipulation manipulation = this.mo_mana$manipulation == null
                ? null : ManaManipulationRegistry.get(this.mo_mana$manipulation);
        // Falls back to 10 smoke particles when no manipulation resolves, and otherwise bursts 25
        // particles, both half a block above the position.
        if (manipulation == null) {
            SpellFx.smoke(world, at.add(0, 0.5, 0), 0.35, 10);
        } else {
            SpellFx.burst(world, manipulation, at.add(0, 0.5, 0), 1.0, 25);
        }
    }

    @Inject(method = "setTarget(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("HEAD"), cancellable = true)
    private void mo_mana$refuseFriendlyTargets(@Nullable LivingEntity target, CallbackInfo ci) {
        // Only summons are filtered, and clearing the target with null always passes through.
        if (this.mo_mana$summoner == null || target == null) return;
        if (Summons.isFriendly((Mob) (Object) this, target)) {
            // Cancelling at the head leaves the current target unchanged.
            ci.cancel();
        }
    }

    @Inject(method = "dropFromLootTable(Lnet/minecraft/world/damagesource/DamageSource;Z)V",
            at = @At("HEAD"), cancellable = true)
    private void mo_mana$noSummonLoot(DamageSource damageSource, boolean causedByPlayer, CallbackInfo ci) {
        // Only summons are affected, and only while the conjuration config disallows summon loot.
        if (this.mo_mana$summoner != null && !MoManaConfig.get().conjuration.summonsDropLoot) {
            ci.cancel();
        }
    }

    @Unique
    private SummonOrder mo_mana$order = SummonOrder.FOLLOW;
    @Unique
    private @Nullable UUID mo_mana$focusTarget;
    @Unique
    private @Nullable BlockPos mo_mana$holdPos;

    @Override
    public SummonOrder mo_mana$getOrder() {
        // A null order reads as FOLLOW.
        return this.mo_mana$order == null ? SummonOrder.FOLLOW : this.mo_mana$order;
    }

    @Override
    public void mo_mana$setOrder(SummonOrder order, @Nullable UUID focusTarget) {
        // A null order becomes FOLLOW. The focus target is kept only for FOCUS, and the hold
        // position is captured from the current block only for HOLD. Every other order clears the
        // current target, which passes the friendly filter because a null target returns early
        // there.
        this.mo_mana$order = order == null ? SummonOrder.FOLLOW : order;
        this.mo_mana$focusTarget = this.mo_mana$order == SummonOrder.FOCUS ? focusTarget : null;
        this.mo_mana$holdPos = this.mo_mana$order == SummonOrder.HOLD
                ? ((Mob) (Object) this).blockPosition() : null;
        if (this.mo_mana$order != SummonOrder.FOCUS) {
            ((Mob) (Object) this).setTarget(null);
        }
    }

    @Override
    public @Nullable UUID mo_mana$getFocusTarget() {
        return this.mo_mana$focusTarget;
    }

    @Override
    public @Nullable BlockPos mo_mana$getHoldPos() {
        return this.mo_mana$holdPos;
    }

    @Inject(method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void mo_mana$writeSummon(CompoundTag nbt, CallbackInfo ci) {
        // Ordinary mobs get no summon compound.
        if (this.mo_mana$summoner == null) return;
        CompoundTag summon = new CompoundTag();
        summon.putUUID("Summoner", this.mo_mana$summoner);
        summon.putInt("RemainingTicks", this.mo_mana$remainingTicks);
        // Stored as the enum ordinal and read back through SummonOrder.byId, so the order of the
        // enum constants is part of the save format.
        summon.putInt("Order", this.mo_mana$getOrder().ordinal());
        if (this.mo_mana$focusTarget != null) summon.putUUID("Focus", this.mo_mana$focusTarget);
        // Packed with BlockPos.asLong and restored with BlockPos.of.
        if (this.mo_mana$holdPos != null) summon.putLong("HoldPos", this.mo_mana$holdPos.asLong());
        if (this.mo_mana$manipulation != null) {
            summon.putString("Manipulation", this.mo_mana$manipulation.toString());
        }
        nbt.put("MoManaSummon", summon);
    }

    @Inject(method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void mo_mana$readSummon(CompoundTag nbt, CallbackInfo ci) {
        // Without the compound or its Summoner UUID, the mob stays an ordinary mob.
        if (!nbt.contains("MoManaSummon", Tag.TAG_COMPOUND)) return;
        CompoundTag summon = nbt.getCompound("MoManaSummon");
        if (!summon.hasUUID("Summoner")) return;
        this.mo_mana$summoner = summon.getUUID("Summoner");
        // The value is at least 1, so a saved 0 still gives the summon one tick before dismissal.
        this.mo_mana$remainingTicks = Math.max(1, summon.getInt("RemainingTicks"));
        // tryParse yields null for text it cannot parse, and a null manipulation only means no
        // wisps and smoke on dispersal.
        this.mo_mana$manipulation = ResourceLocation.tryParse(summon.getString("Manipulation"));
        this.mo_mana$order = SummonOrder.byId(summon.getInt("Order"));
        this.mo_mana$focusTarget = summon.hasUUID("Focus") ? summon.getUUID("Focus") : null;
        this.mo_mana$holdPos = summon.contains("HoldPos") ? BlockPos.of(summon.getLong("HoldPos")) : null;
        // Goals are not part of the save data, so the summon goals are added again for each loaded
        // mob.
        this.mo_mana$installSummonGoals();
    }
}
