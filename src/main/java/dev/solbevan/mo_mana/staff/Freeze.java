package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Freeze - aim-to-lock-on channel.
 *
 * Looking at a living creature locks the channel onto it. Progress builds only
 * while the sights stay on the locked body; flicking to another body starts over
 * on the new one, and losing line of sight ends the cast.
 *
 * The slow eases in as the channel builds. Once it completes, the body is frozen
 * solid by {@link FreezeLocks} for the configured duration.
 */
public final class Freeze implements StaffSpell {

    public static final ResourceLocation ID = MoMana.id("freeze");

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public SpellSchool school() {
        return SpellSchool.EXTRACT;
    }

    @Override
    public ChargeProfile profile() {
        return ChargeProfile.CHANNEL;
    }

    @Override
    public List<Component> description() {
        MoManaConfig.Freeze cfg = MoManaConfig.get().staves.freeze;
        return List.of(
                Component.translatable("staff_spell.mo_mana.freeze.desc",
                        StaffSpells.seconds(cfg.channelTicks)),
                Component.translatable("staff_spell.mo_mana.freeze.desc2",
                        StaffSpells.seconds(cfg.frozenTicks),
                        StaffSpells.seconds(cfg.cooldownTicks)));
    }

    private static final class State {

        /** The creature the channel is on, or null while the sights are on nothing live. */
        @Nullable
        LivingEntity target;
        int progress;
        /** Whether anything was ever locked - gates the cooldown. */
        boolean hadValidTarget;
    }

    @Override
    public void onPress(StaffCast cast) {
        // A fresh State on every press, so no target or progress carries over from an earlier
        // cast.
        cast.state(new State());
    }

    @Override
    public void onChargeTick(StaffCast cast) {
        State state = (State) cast.state();
        MoManaConfig.Freeze cfg = MoManaConfig.get().staves.freeze;

        LivingEntity aimed = cast.target(cfg.range);
        // A body already frozen is no fresh target; looking at it is allowed to
        // be looking at nothing.
        if (aimed != null && FreezeLocks.isFrozen(aimed)) {
            aimed = null;
        }

        // Flicking onto another body abandons the charge: the slow on the old
        // target unwinds and progress starts over.
        if (aimed != null && aimed != state.target) {
            // The slow is only refreshed on the current target, so the old one would keep its
            // partial slow unless it is cleared here.
            if (state.target != null) {
                FreezeLocks.clearSlow(state.target);
            }
            state.target = aimed;
            state.progress = 0;
            // This is the only place that sets the flag, and nothing resets it, so a cast that
            // ever locked on pays the cooldown even if the lock is lost later.
            state.hadValidTarget = true;
            cast.fx(StaffFxS2CPayload.Phase.RETARGET, new int[]{aimed.getId()},
                    cast.caster().getEyePosition(), aimed.position(), 0.0f);
        }

        LivingEntity target = state.target;
        if (target == null) {
            return;
        }
        // A dead or removed target drops the lock and resets progress. hadValidTarget is kept, so
        // the cooldown still applies.
        if (target.isRemoved() || !target.isAlive()) {
            state.target = null;
            state.progress = 0;
            cast.fx(StaffFxS2CPayload.Phase.RETARGET, StaffFxS2CPayload.NO_TARGETS,
                    cast.caster().getEyePosition(), cast.caster().getEyePosition(),
                    0.0f);
            return;
        }

        // Clamped to at least 1 so the fraction below never divides by zero; a channel of 0 or
        // less completes on the first tick the sights are on the target.
        int channel = Math.max(1, cfg.channelTicks);
        // Losing the aim halts the build rather than rolling it back: the lock
        // stays on the body and resumes the instant the sights settle again.
        if (aimed == target) {
            state.progress = Math.min(channel, state.progress + 1);
        }

        // t runs from 0 to 1. With a 40-tick channel at progress 20, t is 0.5: the slow is half of
        // maxSlow and the frost reaches 70.
        float t = (float) state.progress / channel;
        FreezeLocks.slow(target, slowAt(t, cfg.maxSlow));
        // Creep the vanilla frost up with the build, stopping just short of full.
        target.setTicksFrozen(Math.round(t * 139.0f));

        if (state.progress >= channel) {
            // freeze clears the slow itself before it locks the body.
            FreezeLocks.freeze(target, cfg.frozenTicks);
            Vec3 body = new Vec3(target.getX(), target.getY(0.5), target.getZ());
            SpellFx.burst(cast.world(), ManaManipulations.EXTRACT, body,
                    target.getBbWidth() * 0.6, 10);
            cast.world().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.8f, 1.6f);
            cast.fx(StaffFxS2CPayload.Phase.FIRE, new int[]{target.getId()}, body, body,
                    1.0f);
            // Completes only after the freeze, effects and sound have gone out.
            cast.complete();
        }
    }

    @Override
    public void onPulse(StaffCast cast, int pulseIndex) {
        State state = (State) cast.state();
        LivingEntity target = state.target;
        // With nothing locked there is nothing to check for line of sight, so aiming at nothing
        // never ends the cast.
        if (target == null) {
            return;
        }
        // There is no channel without line of sight.
        if (!cast.caster().hasLineOfSight(target)) {
            cast.end(StaffEndReason.LOST_SIGHT);
            return;
        }
        // Uses the same clamp as onChargeTick, so the pulse fraction matches the build.
        int channel = Math.max(1, MoManaConfig.get().staves.freeze.channelTicks);
        cast.fx(StaffFxS2CPayload.Phase.PULSE, new int[]{target.getId()},
                cast.caster().getEyePosition(), target.position(),
                (float) state.progress / channel);
    }

    @Override
    public int cooldownTicks(StaffCast cast, StaffEndReason reason) {
        State state = (State) cast.state();
        // Released before anything was ever locked: no cooldown.
        if (state == null || !state.hadValidTarget) {
            return 0;
        }
        // A negative configured cooldown counts as none.
        return Math.max(0, MoManaConfig.get().staves.freeze.cooldownTicks);
    }

    @Override
    public void onEnd(StaffCast cast, StaffEndReason reason) {
        // A broken or abandoned hold unwinds its slow; a landed freeze owns its
        // own lock on the body and keeps it until it thaws.
        State state = (State) cast.state();
        // A frozen target means the freeze landed, and freeze has already removed the slow.
        if (state != null && state.target != null && !FreezeLocks.isFrozen(state.target)) {
            FreezeLocks.clearSlow(state.target);
        }
    }

    /**
     * The slowdown at a given point of the build: linear in progress, reaching
     * the configured peak when the lock lands. Both inputs are clamped to [0, 1].
     */
    public static double slowAt(float progress, double maxSlow) {
        // Example: progress 0.5 with maxSlow 0.6 gives 0.3. A maxSlow of 2 is clamped to 1, giving
        // 0.5.
        return Mth.clamp(progress, 0.0f, 1.0f) * Mth.clamp(maxSlow, 0.0, 1.0);
    }
}
