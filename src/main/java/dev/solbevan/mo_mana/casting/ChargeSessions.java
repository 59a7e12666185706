package dev.solbevan.mo_mana.casting;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.catastrophe.CatastropheManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.compat.RpgManaBridge;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.item.StaffItem;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.network.CastAreaS2CPayload;
import dev.solbevan.mo_mana.network.ChargeC2SPayload;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.rune.CastMode;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.spell.AreaPreview;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellResolver;
import dev.solbevan.mo_mana.staff.ChannelCost;
import dev.solbevan.mo_mana.staff.ChargeProfile;
import dev.solbevan.mo_mana.staff.StaffCast;
import dev.solbevan.mo_mana.staff.StaffEndReason;
import dev.solbevan.mo_mana.staff.StaffSpell;
import dev.solbevan.mo_mana.staff.StaffSpells;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server state for charge casts: Held releases of a prepared spell, charged staff runes and charged staff
 * spells.
 *
 * <p>While a player is in a session, every tick re-checks that they are still alive, in the same world and
 * still hold the source of the charge.
 *
 * <p>Staff spells pay through {@link #pay(ServerPlayer, StaffCast, double)}: a cast the player cannot afford
 * is refused before its effect runs, and spending into debt may roll a catastrophe.
 */
public final class ChargeSessions {

    /**
     * There is at most one session per player UUID. begin refuses a second session while one is
     * active.
     */
    private static final Map<UUID, Active> ACTIVE = new HashMap<>();

    private static final ResourceLocation SLOW_ID = MoMana.id("charging_slow");

    private ChargeSessions() {
    }

    public static void registerLifecycleHooks() {
        TickEvent.SERVER_POST.register(ChargeSessions::tick);
        // A player who quits has their charge ended as invalidated.
        PlayerEvent.PLAYER_QUIT.register(ChargeSessions::end);
        LifecycleEvent.SERVER_STOPPING.register(server -> {
            for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
                end(player);
            }
            // Clearing afterwards drops any entry whose player was not in the list.
            ACTIVE.clear();
        });
    }

    public static boolean isCharging(Player player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /** The active charge of the given player, or null. */
    public static @Nullable ChargeSession sessionOf(Player player) {
        Active active = ACTIVE.get(player.getUUID());
        return active == null ? null : active.session();
    }

    /** True while the player's active charge is a channeling staff spell. */
    public static boolean isChanneling(Player player) {
        Active active = ACTIVE.get(player.getUUID());
        return active != null
                && active.session().spell() != null
                && active.session().spell().profile() == ChargeProfile.CHANNEL;
    }

    /** Charge ticks until a charge-released cast fires, from the config and at least one. */
    private static int chargeTicks() {
        // The floor of 1 keeps a zero or negative config from firing with no charge time.
        return Math.max(1, MoManaConfig.get().casting.chargeTicks);
    }

    /** Dispatches a charge packet by its action. */
    public static void handle(ServerPlayer player, ChargeC2SPayload payload) {
        switch (payload.action()) {
            case BEGIN -> press(player);
            case RELEASE -> release(player, payload.targetEntityId(), payload.targetPosition());
            case AIM -> aim(player, payload.targetEntityId(), payload.targetPosition());
        }
    }

    /** Live-tracks the aimed point of an in-flight charge. */
    public static void aim(ServerPlayer player, int targetEntityId, @Nullable Vec3 targetPosition) {
        Active active = ACTIVE.get(player.getUUID());
        if (active != null) {
            active.session().aim(targetEntityId, targetPosition);
        }
    }

    /**
     * Begins the charge that fits what the player holds: a prepared spell gets its Held release, a staff
     * gets its spell or rune charge, and anything else falls back to a Held charge. Returns whether a
     * charge actually began.
     */
    public static boolean press(ServerPlayer player) {
        if (ServerCastingManager.preparedSpell(player) != null) {
            return begin(player, ChargeSession.Kind.HELD, null);
        }
        // A staff with no cast rune is treated like any other item and falls through to a Held
        // charge.
        if (player.getMainHandItem().getItem() instanceof StaffItem staff && staff.castRune() != null) {
            // A staff on cooldown cannot start a charge.
            if (player.getCooldowns().isOnCooldown(staff)) {
                return false;
            }
            StaffSpell spell = StaffSpells.forSchool(staff.school()).orElse(null);
            if (spell != null) {
                return begin(player, ChargeSession.Kind.STAFF_SPELL, staff.castRune(), spell);
            }
            return begin(player, ChargeSession.Kind.STAFF, staff.castRune());
        }
        return begin(player, ChargeSession.Kind.HELD, null);
    }

    /** Opens a charge. Returns whether the charge began. */
    public static boolean begin(ServerPlayer player, ChargeSession.Kind kind, @Nullable RuneDefinition staffRune) {
        return begin(player, kind, staffRune, null);
    }

    public static boolean begin(
            ServerPlayer player,
            ChargeSession.Kind kind,
            @Nullable RuneDefinition staffRune,
            @Nullable StaffSpell spell) {
        if (!player.isAlive() || player.isSpectator()) {
            return false;
        }
        if (isCharging(player)) {
            return false;
        }
        // A player composing a pattern cannot charge.
        if (ServerCastingManager.isComposing(player)) {
            refuse(player, "message.mo_mana.casting_locked");
            return false;
        }
        // A Held charge needs a prepared spell to release.
        if (kind == ChargeSession.Kind.HELD && ServerCastingManager.preparedSpell(player) == null) {
            refuse(player, "message.mo_mana.nothing_prepared");
            return false;
        }
        if (kind == ChargeSession.Kind.STAFF && staffRune == null) {
            return false;
        }
        // A staff spell needs both its spell and rune, and outside creative the rune must not be bound.
        if (kind == ChargeSession.Kind.STAFF_SPELL) {
            if (spell == null || staffRune == null) {
                return false;
            }
            if (!player.isCreative() && RuneKnowledgeManager.of(player).isBound(staffRune)) {
                refuse(player, "message.mo_mana.rune_bound");
                return false;
            }
        }
        ServerLevel world = (ServerLevel) player.level();
        ChargeSession session = new ChargeSession(kind, world.getGameTime(), staffRune, spell);
        StaffCast cast = spell == null
                ? null
                : new StaffCast(player, world, player.getMainHandItem(), spell, session);
        // The session is registered before the slow, pose sync and onPress, so those already see
        // the player as charging.
        ACTIVE.put(player.getUUID(), new Active(session, world, cast));
        applySlow(player);
        ServerCastingManager.syncPose(player);
        // A Held charge shows the prepared spell's area to the player while it charges.
        if (kind == ChargeSession.Kind.HELD) {
            PreparedSpell prepared = ServerCastingManager.preparedSpell(player);
            AreaPreview.Area area = prepared == null ? null : AreaPreview.of(player, prepared);
            if (area != null) {
                NetworkManager.sendToPlayer(
                        player,
                        new CastAreaS2CPayload(
                                area.shape(), (float) area.radius(), session.startTick(), chargeTicks()));
            }
        }
        if (cast != null) {
            // A wind-up plays no START effect.
            if (spell.profile() != ChargeProfile.WIND_UP) {
                cast.fx(StaffFxS2CPayload.Phase.START, 0F);
            }
            spell.onPress(cast);
        }
        return true;
    }

    /** Marks the charge released and fires it if it is due. */
    public static void release(ServerPlayer player, int targetEntityId, @Nullable Vec3 targetPosition) {
        Active active = ACTIVE.get(player.getUUID());
        if (active == null) {
            return;
        }
        active.session().release(targetEntityId, targetPosition);
        // A release fires at once only if the charge is already due. Otherwise the tick fires it
        // once it becomes due.
        if (fireDue(active, player.level().getGameTime())) {
            fire(player, active);
        }
    }

    /** Whether this player's charge has reached the point where it casts. Channels never fire this way. */
    private static boolean fireDue(Active active, long now) {
        StaffSpell spell = active.session().spell();
        if (spell != null && spell.profile() == ChargeProfile.CHANNEL) {
            return false;
        }
        return active.session().shouldFire(now, chargeTicks());
    }

    private static void tick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        // The loop walks a snapshot of the players rather than ACTIVE, so ending sessions inside
        // the loop does not disturb the iteration.
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
            Active active = ACTIVE.get(player.getUUID());
            if (active == null) {
                continue;
            }
            if (!stillValid(player, active)) {
                end(player, StaffEndReason.INVALIDATED);
                continue;
            }
            // Staff spells are driven only through tickSpell and never reach the plain fire check
            // below.
            if (active.cast() != null) {
                tickSpell(player, active, active.cast());
                continue;
            }
            if (fireDue(active, player.level().getGameTime())) {
                fire(player, active);
            }
        }
        // drop sessions of players who are no longer online
        ACTIVE.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
    }

    /** Per-tick for a charged-staff spell, branching on its profile. */
    private static void tickSpell(ServerPlayer player, Active active, StaffCast cast) {
        ChargeSession session = active.session();
        StaffSpell spell = cast.spell();
        long now = player.level().getGameTime();
        switch (spell.profile()) {
            case WIND_UP -> {
                // A spell that has requested its own end does not fire. The end is carried out at
                // the bottom of this method.
                if (cast.requestedEnd() == null && fireDue(active, now)) {
                    fire(player, active);
                    return;
                }
            }
            case GROWING -> {
                // A growing charge ticks its effect only while held and up to its cap. After
                // release or past the cap it only waits to fire.
                if (!session.isReleased() && session.heldTicks(now) <= spell.maxChargeTicks()) {
                    spell.onChargeTick(cast);
                }
                if (cast.requestedEnd() == null && fireDue(active, now)) {
                    fire(player, active);
                    return;
                }
            }
            case CHANNEL -> {
                // A released channel ends once it has pulsed at least once.
                if (session.isReleased() && session.pulses() > 0) {
                    end(player, StaffEndReason.RELEASED);
                    return;
                }
                spell.onChargeTick(cast);
                ChannelCost cost = spell.channelCost();
                // A spell with no channel cost never pays and never pulses. A spell that has asked
                // to end does not pulse.
                if (cast.requestedEnd() == null && cost != null && session.pulseDue(now, cost.pulseTicks())) {
                    Payment payment = pay(player, cast, cost.manaPerPulse());
                    if (!payment.paid()) {
                        end(player, StaffEndReason.OUT_OF_MANA);
                        return;
                    }
                    // The pulse counts only once the mana is paid.
                    int pulse = session.markPulse(now);
                    // The pulse runs under any catastrophe the payment rolled. The catastrophe is
                    // applied afterwards by settle.
                    CatastropheMark.during(payment.strikes(), () -> spell.onPulse(cast, pulse));
                    payment.settle(player);
                }
                // Reaching the hold cap completes the channel.
                int max = spell.maxChargeTicks();
                // A cap of zero or less means the channel has no length limit.
                if (cast.requestedEnd() == null && max > 0 && session.heldTicks(now) >= max) {
                    cast.end(StaffEndReason.COMPLETED);
                }
            }
        }
        if (cast.requestedEnd() != null) {
            end(player, cast.requestedEnd());
        }
    }

    private static boolean stillValid(ServerPlayer player, Active active) {
        if (!player.isAlive() || player.isRemoved() || player.isSpectator()) {
            return false;
        }
        // Changing worlds ends the charge, because the session is tied to the level it began in.
        if (player.level() != active.world()) {
            return false;
        }
        ChargeSession session = active.session();
        return switch (session.kind()) {
            case HELD -> ServerCastingManager.preparedSpell(player) != null;
            case STAFF -> {
                ItemStack held = player.getMainHandItem();
                yield held.getItem() instanceof StaffItem staff
                        && session.staffRune() != null
                        && session.staffRune().equals(staff.castRune());
            }
            // Keyed by the school: holding a staff of another school ends the charge.
            case STAFF_SPELL -> {
                ItemStack held = player.getMainHandItem();
                yield held.getItem() instanceof StaffItem staff
                        && session.spell() != null
                        && StaffSpells.forSchool(staff.school()).orElse(null) == session.spell();
            }
        };
    }

    private static void fire(ServerPlayer player, Active active) {
        ChargeSession session = active.session();
        if (active.cast() != null) {
            fireSpell(player, active.cast());
            return;
        }
        // The session is removed before the cast runs, so a plain charge fires at most once and
        // the release sees the player as no longer charging. It ends as invalidated, but with no
        // StaffCast that reason only reaches the pose sync.
        end(player);
        switch (session.kind()) {
            case HELD -> ServerCastingManager.releaseSpell(
                    player, session.targetPosition(), session.targetEntityId());
            case STAFF -> {
                RuneDefinition rune = session.staffRune();
                if (rune != null) {
                    ServerCastingManager.quickCast(
                            player,
                            rune,
                            SpellForms.PROJECTILE,
                            CastMode.FIXED_FORM.flatCost(),
                            StrokeCasting.TIER,
                            session.targetEntityId());
                }
            }
            // A staff spell always has its StaffCast and is fired above.
            case STAFF_SPELL -> {}
        }
    }

    /**
     * Fires a charged-staff spell: the flat cost is paid first, and a cast that cannot pay is refused with
     * a message before the spell runs. The release then runs under any catastrophe the payment rolled.
     */
    private static void fireSpell(ServerPlayer player, StaffCast cast) {
        // This uses leave rather than end so the end hooks run later with the real reason (out of
        // mana or released). A null result means the session is already gone, so nothing pays or
        // fires twice.
        Active active = leave(player);
        if (active == null) {
            return;
        }
        Payment payment = pay(player, cast, CastMode.FIXED_FORM.flatCost());
        if (!payment.paid()) {
            // The player is told why the staff refused.
            refuse(player, "message.mo_mana.staff_no_mana");
            // Ending as out of mana lets the spell choose the cooldown for a refused cast.
            finish(player, active, StaffEndReason.OUT_OF_MANA);
            return;
        }
        CatastropheMark.during(payment.strikes(), () -> {
            cast.spell().onRelease(cast);
            MoManaNetworking.broadcastRelease(
                    player,
                    ReleaseKind.of(SpellForms.PROJECTILE),
                    active.session().staffRune(),
                    StrokeCasting.TIER);
        });
        // Settling comes after the release, so the spell's effect lands before any catastrophe
        // from the debt.
        payment.settle(player);
        finish(player, active, StaffEndReason.RELEASED);
    }

    /** Outcome of a payment: whether it was paid, and the debt context and catastrophe roll of a cast into debt. */
    private record Payment(boolean paid, @Nullable SpellContext debt, CatastropheManager.@Nullable Roll roll) {

        static final Payment REFUSED = new Payment(false, null, null);
        static final Payment CLEAR = new Payment(true, null, null);

        /** Whether the rolled catastrophe strikes. */
        boolean strikes() {
            return roll != null && roll.strikes();
        }

        /** Applies and announces the catastrophe of a debt, if the player is still alive. */
        void settle(ServerPlayer player) {
            // With no debt context, no roll, or a dead player, nothing is applied or announced.
            if (debt == null || roll == null || !player.isAlive()) {
                return;
            }
            SpellResolver.announce(
                    player, debt, CatastropheMark.during(roll.strikes(), () -> CatastropheManager.apply(debt, roll)));
        }
    }

    /**
     * Spends {@code amount} mana for a staff cast. Infinite mana or a non-positive amount is free, and a
     * cast the player cannot afford is refused before anything lands.
     *
     * <p>Going into debt is not a refusal: the pool runs negative, and the debt rolls a catastrophe when the
     * cast has a rune to build its context from.
     */
    private static Payment pay(ServerPlayer player, StaffCast cast, double amount) {
        ManaData data = ManaManager.of(player);
        // Free casts spend nothing and never roll a catastrophe.
        if (data.isInfiniteMana() || amount <= 0.0) {
            return Payment.CLEAR;
        }
        // With deferred mana compat, the config may block casting the player could not afford.
        if (ManaCompat.deferred()
                && MoManaConfig.get().compat.blockCastingInDebt
                && !RpgManaBridge.canAfford(player, amount)) {
            return Payment.REFUSED;
        }
        // This check runs after the compat block, so either one can refuse the cast.
        if (!ManaManager.canCommit(player, amount)) {
            return Payment.REFUSED;
        }
        double before = data.getCurrentMana();
        data.spend(amount);
        double after = data.getCurrentMana();
        // Debt arises only when the pool drops below zero. For example, 5 mana before and 8 spent
        // leaves -3, giving a debt context with before 5 and after -3.
        if (after >= 0.0) {
            return Payment.CLEAR;
        }
        SpellContext debt = debtContext(player, cast, amount, before, after);
        // A catastrophe is rolled only when a debt context could be built. Without a rune the pool
        // still goes negative, but nothing is rolled or applied.
        return new Payment(true, debt, debt == null ? null : CatastropheManager.roll(debt));
    }

    private static @Nullable SpellContext debtContext(
            ServerPlayer player, StaffCast cast, double amount, double before, double after) {
        RuneDefinition rune = cast.staff().getItem() instanceof StaffItem staff ? staff.castRune() : null;
        if (rune == null) {
            return null;
        }
        ServerLevel world = cast.world();
        Vec3 eyes = player.getEyePosition();
        Vec3 look = cast.look();
        // With no aimed point, the target is 4 blocks along the look vector from the eyes.
        Vec3 aim = cast.aim() != null ? cast.aim() : eyes.add(look.scale(4.0));
        // A staff effect has no composed form, so the debt is read as a Projectile cast.
        return new SpellContext(
                world,
                player,
                new SpellComposition(
                        rune, SpellForms.PROJECTILE, amount, StrokeCasting.TIER),
                eyes,
                look,
                aim,
                null,
                before,
                after,
                SpellMagnitude.of(player, rune.manipulation(), StrokeCasting.TIER),
                world.getGameTime());
    }

    /** Ends the player's charge as invalidated. */
    public static void end(Player player) {
        end(player, StaffEndReason.INVALIDATED);
    }

    private static void end(Player player, StaffEndReason reason) {
        Active removed = leave(player);
        if (removed != null) {
            finish(player, removed, reason);
        }
    }

    /** Removes the charge and undoes its state, but does not run its end hooks. */
    private static @Nullable Active leave(Player player) {
        // The slow is removed even when there was no session to remove.
        Active removed = ACTIVE.remove(player.getUUID());
        removeSlow(player);
        return removed;
    }

    /** Runs the removed spell's end hooks, then syncs the player's pose. */
    private static void finish(Player player, Active removed, StaffEndReason reason) {
        StaffCast cast = removed.cast();
        if (cast != null) {
            StaffSpell spell = cast.spell();
            // The finally block applies the cooldown and the END effect even if onEnd throws.
            try {
                spell.onEnd(cast, reason);
            } finally {
                // The cooldown depends on how the spell ended.
                int cooldown = spell.cooldownTicks(cast, reason);
                if (cooldown > 0) {
                    player.getCooldowns().addCooldown(cast.staff().getItem(), cooldown);
                }
                // A wind-up plays no END effect.
                if (spell.profile() != ChargeProfile.WIND_UP) {
                    cast.fx(StaffFxS2CPayload.Phase.END, 0F);
                }
            }
        }
        // The pose is synced only for server-side players.
        if (player instanceof ServerPlayer serverPlayer) {
            ServerCastingManager.syncPose(serverPlayer);
        }
    }

    private static void applySlow(ServerPlayer player) {
        double slow = MoManaConfig.get().casting.chargeSlow;
        // The negated comparison also skips NaN, not only zero and negative values.
        if (!(slow > 0.0)) {
            return;
        }
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        // Removing first means a leftover modifier with the same id cannot collide when the new
        // one is added.
        speed.removeModifier(SLOW_ID);
        speed.addTransientModifier(
                new AttributeModifier(SLOW_ID, -Math.min(0.9, slow), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    private static void removeSlow(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(SLOW_ID);
        }
    }

    private static void refuse(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
    }

    private record Active(ChargeSession session, ServerLevel world, @Nullable StaffCast cast) {

        @Override
        public @Nullable StaffCast cast() {
            return cast;
        }
    }
}
