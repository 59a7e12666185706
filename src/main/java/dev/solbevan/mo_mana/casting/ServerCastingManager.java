package dev.solbevan.mo_mana.casting;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.rune.CastMode;
import dev.solbevan.mo_mana.rune.RecastUnlock;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.sound.ModSounds;
import dev.solbevan.mo_mana.spell.SpellResolver;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side authority for casting. It tracks drawing sessions, mirrors poses to watchers,
 * prepares held spells and releases them. Every client request is re-validated here.
 */
public final class ServerCastingManager {

    private ServerCastingManager() {}

    /**
     * One drawing session: a rune in progress (not yet committed). Carries the client's
     * session id so result packets can be matched to the gesture that produced it, the
     * time it opened so the server can reject sessions that overstayed
     * {@code maxCastDurationMs}, and whether the finished rune queues behind the held one.
     */
    private record Session(int sessionId, long startedAtMs, boolean queueing) {

        boolean isExpired(long nowMs) {
            // Strictly greater, so a session exactly at maxCastDurationMs is still live. This
            // counts wall-clock milliseconds, not game ticks, so server lag does not stretch the
            // allowance.
            return nowMs - startedAtMs > MoManaConfig.get().casting.maxCastDurationMs;
        }
    }

    /**
     * Open drawing sessions keyed by player. A player can be in at most one; the id inside
     * tells stale packets apart from live ones.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /**
     * The last casting pose broadcast for each player; absent while the pose is not visible.
     */
    private static final Map<UUID, CastingPose> POSES = new HashMap<>();

    /**
     * Each player's live casting circle: the stage their drawing circle is at, plus the
     * rune/tier mirrored to nearby players. Present only while they are actually drawing.
     */
    private static final Map<UUID, CastingPose> PROGRESS = new HashMap<>();

    /**
     * Server game time of each caster's most recent successful release. Absent until the
     * caster's first cast.
     */
    private static final Map<UUID, Long> LAST_CAST_TICK = new HashMap<>();

    public static void registerLifecycleHooks() {
        PlayerEvent.PLAYER_QUIT.register(player -> {
            // Drop all per-player casting state when the player leaves.
            UUID id = player.getUUID();
            // This also drops PROGRESS. POSES is removed directly rather than through syncPose, so
            // nothing is broadcast for a departing player.
            removeComposition(id);
            LAST_CAST_TICK.remove(id);
            GroundSynergy.forget(id);
            POSES.remove(id);
        });

        // Push the authoritative prepared-spell snapshot and pose to a freshly connected client.
        PlayerEvent.PLAYER_JOIN.register(player -> {
            MoManaNetworking.syncPreparedSpell(player);
            syncPose(player);
        });

        // Carry the held spell and the recast memory across to the cloned player.
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, alive) -> {
            // Copied whether or not the clone follows a death. Any clearing on death has already
            // happened in LIVING_DEATH, and only when the config asks for it.
            held(newPlayer).copyFrom(held(oldPlayer));
            recall(newPlayer).copyFrom(recall(oldPlayer));
        });
        // Resync the authoritative snapshot so the client mirror can't drift across the respawn.
        PlayerEvent.PLAYER_RESPAWN.register((newPlayer, conqueredEnd, removalReason) -> {
            MoManaNetworking.syncPreparedSpell(newPlayer);
            syncPose(newPlayer);
        });

        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) {
                // The charge ends first, so the pose resynced by cancelComposition no longer shows
                // charging.
                ChargeSessions.end(player);
                cancelComposition(player);
                if (MoManaConfig.get().casting.clearPreparedSpellOnDeath) {
                    clearPrepared(player);
                    // Drop the recast memory too, matching the prepared-spell clear above.
                    recall(player).clear();
                }
            }
            // Passing leaves the death itself and other listeners unaffected.
            return EventResult.pass();
        });
        TickEvent.SERVER_POST.register(ServerCastingManager::tick);

        // Charge hooks ride on this single registration call.
        ChargeSessions.registerLifecycleHooks();
    }

    /** Whether the player has an open drawing session. */
    public static boolean isComposing(ServerPlayer player) {
        return SESSIONS.containsKey(player.getUUID());
    }

    /** Enforces session timeout and held-spell expiry, each once per tick per player. */
    private static void tick(MinecraftServer server) {
        long nowMs = System.currentTimeMillis();
        int lifetime = MoManaConfig.get().casting.preparedSpellLifetimeTicks;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The session is removed before notifying, so the resynced pose no longer shows the
            // circle.
            Session expired = removeExpiredComposition(player.getUUID(), nowMs);
            if (expired != null) {
                MoManaNetworking.cancelComposition(player, expired.sessionId());
                syncPose(player);
                reject(player, "message.mo_mana.composition_expired");
            }
            // The sync and message happen only when expire reports a dispersal; the lifetime is
            // counted in game ticks.
            if (held(player).expire(player.level().getGameTime(), lifetime)) {
                MoManaNetworking.syncPreparedSpell(player);
                syncPose(player);
                player.displayClientMessage(Component
                                .translatable("message.mo_mana.spell_dispersed")
                                .withStyle(ChatFormatting.GRAY),
                        true);
            }
        }
    }

    /**
     * Opens a drawing session. The server re-checks the preconditions because the message
     * may be forged.
     *
     * @param queueing whether the finished rune will queue behind the held one rather than
     *                 require an empty hand
     */
    public static boolean beginComposition(ServerPlayer player, int sessionId, boolean queueing) {
        // A dead or spectating player gets only the cancel packet, with no rejection message.
        if (!player.isAlive() || player.isSpectator()) {
            MoManaNetworking.cancelComposition(player, sessionId);
            return false;
        }
        if (ChargeSessions.isCharging(player)) {
            // A charge already owns the casting slot.
            MoManaNetworking.cancelComposition(player, sessionId);
            reject(player, "message.mo_mana.casting_locked");
            return false;
        }
        if (!canPrepare(player, queueing)) {
            MoManaNetworking.cancelComposition(player, sessionId);
            return false;
        }
        // This replaces any session the player already had. A later prepareSpell carrying the old
        // id then fails the id check.
        SESSIONS.put(player.getUUID(), new Session(sessionId, System.currentTimeMillis(), queueing));
        // Begin this player's live casting circle from rest.
        PROGRESS.put(player.getUUID(),
                new CastingPose(CastStage.DRAWING_MANIPULATION, false, null, ManipulationTier.I, sessionId));
        syncPose(player);
        return true;
    }

    /**
     * Ends an open drawing session without anything being prepared. Idempotent: with no
     * open session only the pose is resynced.
     */
    public static void cancelComposition(ServerPlayer player) {
        Session session = removeComposition(player.getUUID());
        if (session != null) {
            MoManaNetworking.cancelComposition(player, session.sessionId());
        }
        syncPose(player);
    }

    @Nullable private static Session removeComposition(UUID id) {
        // Progress is dropped together with the session, so the pose falls back to the held spell.
        PROGRESS.remove(id);
        return SESSIONS.remove(id);
    }

    @Nullable private static Session removeExpiredComposition(UUID id, long nowMs) {
        Session session = SESSIONS.get(id);
        // Removes the session only when it has expired; a live one is left in place and null is
        // returned.
        return session != null && session.isExpired(nowMs) ? removeComposition(id) : null;
    }

    /**
     * Server half of the live progress display: the client reports which phase its drawing
     * circle is showing, and the server mirrors it so nearby players can watch the cast
     * take shape. Ignored without an open session or for an inactive stage.
     */
    public static void updateProgress(ServerPlayer player, CastStage stage, @Nullable RuneDefinition rune,
            dev.solbevan.mo_mana.manipulation.ManipulationTier tier) {
        Session session = SESSIONS.get(player.getUUID());
        // The stored pose carries the open session's id, not anything the client sent.
        if (session == null || !stage.isActive()) {
            return;
        }
        PROGRESS.put(player.getUUID(), new CastingPose(stage, false,
                rune == null ? null : rune.id(), tier, session.sessionId()));
        syncPose(player);
    }

    /**
     * Re-derives this player's casting pose from their live state and, if it changed,
     * broadcasts it. Change-detected so calling it from every mutation point is cheap.
     */
    public static void syncPose(ServerPlayer player) {
        CastingPose pose = poseOf(player);
        CastingPose previous = POSES.get(player.getUUID());
        // With nothing stored, previous is null and never equals the pose. Only visible poses are
        // kept in POSES.
        if (pose.equals(previous)) {
            return;
        }
        if (pose.visible()) {
            POSES.put(player.getUUID(), pose);
        } else {
            POSES.remove(player.getUUID());
        }
        MoManaNetworking.broadcastPose(player, pose);
    }

    private static CastingPose poseOf(ServerPlayer player) {
        CastingPose base = baseOf(player);
        ChargeSession charge = ChargeSessions.sessionOf(player);
        if (charge == null) return base;
        // With no rune shown yet, a charge shows its staff rune at the stroke tier;
        // otherwise the existing pose is just marked as charging.
        if (base.rune() == null && charge.staffRune() != null) {
            return new CastingPose(base.stage(), base.holding(), charge.staffRune().id(),
                    StrokeCasting.TIER, 0L, true);
        }
        return base.withCharging(true);
    }

    private static CastingPose baseOf(ServerPlayer player) {
        CastingPose composing = PROGRESS.get(player.getUUID());
        if (composing != null) return composing;
        PreparedSpell prepared = held(player).get();
        if (prepared == null) return CastingPose.NONE;
        ManaData mana = ManaManager.of(player);
        ManipulationTier tier;
        // A locked tier, from recasts and quick casts, wins over the threshold-derived one.
        if (prepared.lockedTier() != null) {
            tier = prepared.lockedTier();
        } else {
            TierThresholds thresholds = TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency());
            tier = thresholds.tierFor(prepared.committedMana());
        }
        // Seed by registry ids and tier so the same held spell always yields the same pose.
        long seed = prepared.rune().id().hashCode() * 31L + prepared.form().id().hashCode() * 7L + tier.ordinal();
        return new CastingPose(CastStage.IDLE, true, prepared.rune().id(), tier, seed);
    }

    /** Whether the caster is drawing or holds a spell. */
    public static boolean isSpellPending(ServerPlayer player) {
        return SESSIONS.containsKey(player.getUUID()) || held(player).get() != null;
    }

    /**
     * Finishes a drawing session: turns the client's chosen rune + drawn form into the
     * prepared spell on this player's {@link HeldSpell} — onto the back of the queue when the
     * session was a queueing one, otherwise into the drawing hand.
     */
    public static boolean prepareSpell(
            ServerPlayer player, int sessionId, ResourceLocation runeId, ResourceLocation formId, double committedMana) {
        Session session = SESSIONS.get(player.getUUID());
        // A mismatched id is rejected without touching the open session, so a late packet from an
        // older gesture cannot close the current one.
        if (session == null || session.sessionId() != sessionId) {
            reject(player, "message.mo_mana.no_active_composition");
            return false;
        }
        if (ChargeSessions.isCharging(player)) {
            removeComposition(player.getUUID());
            syncPose(player);
            reject(player, "message.mo_mana.casting_locked");
            return false;
        }
        // End the session before validating the payload, whatever the outcome.
        removeComposition(player.getUUID());
        syncPose(player);
        // Re-checked here because the per-tick sweep may not yet have removed a session that ran
        // out.
        if (session.isExpired(System.currentTimeMillis())) {
            reject(player, "message.mo_mana.composition_expired");
            return false;
        }
        // The hand or queue may have filled while the player was drawing.
        if (!canPrepare(player, session.queueing())) {
            return false;
        }
        RuneDefinition rune = RuneDefinitionRegistry.get(runeId);
        if (rune == null) {
            reject(player, rejectionKey(SpellResolver.Rejection.UNKNOWN_MANIPULATION));
            return false;
        }
        if (!canUseRune(player, rune)) {
            return false;
        }
        ManaData mana = ManaManager.of(player);
        TierThresholds thresholds = TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency());

        final double committed;
        final PreparedSpell prepared;
        if (rune.castMode() == CastMode.COMPOSED) {
            SpellForm form = SpellFormRegistry.get(formId);
            if (form == null || !SpellFormRegistry.isDrawable(form)) {
                reject(player, rejectionKey(SpellResolver.Rejection.UNKNOWN_FORM));
                return false;
            }
            // NaN, infinite and negative values are refused outright; zero passes and is lifted by
            // the floor below.
            if (Double.isNaN(committedMana) || Double.isInfinite(committedMana) || committedMana < 0.0) {
                reject(player, rejectionKey(SpellResolver.Rejection.INVALID_MANA));
                return false;
            }
            // Finite, non-negative mana is raised to at least the tier minimum and
            // composedFloor(), so a submitted 0 still prepares a spell at the floor.
            committed = Math.max(
                    CastMode.composedFloor(), thresholds.atLeastMinimum(committedMana));
            // The four-argument form leaves the tier unlocked, so the pose derives it from
            // committed mana and the caster's current thresholds.
            prepared = new PreparedSpell(rune, form, committed, player.level().getGameTime());
        } else {
            // Stroke runes take no submitted form or mana; the stroke preparation supplies both.
            prepared = StrokeCasting.prepare(rune, player.level().getGameTime());
            committed = prepared.committedMana();
        }

        if (session.queueing()) {
            held(player).enqueue(prepared);
        } else {
            held(player).set(prepared);
        }

        // Only COMPOSED spells feed the recast memory, at the floor-lifted committed mana.
        if (rune.castMode() == CastMode.COMPOSED) {
            // The tier is taken from the floor-lifted amount, matching what the held spell will
            // show.
            recall(player).remember(rune, prepared.form(), committed, thresholds.tierFor(committed));
        }

        syncPose(player);
        player.playNotifySound(ModSounds.CAST_PREPARED, SoundSource.PLAYERS, 0.7F, 1.0F);
        MoManaNetworking.syncPreparedSpell(player);
        // 3: prepared feedback
        MoManaNetworking.sendCastFeedback(player, MoManaNetworking.FEEDBACK_PREPARED);

        if (session.queueing()) {
            announceQueued(player, prepared, thresholds);
        } else {
            player.displayClientMessage(Component.translatable(
                            "message.mo_mana.spell_prepared", prepared.describe(thresholds))
                    .withStyle(ChatFormatting.AQUA), true);
        }
        return true;
    }

    /** The player's held spells. */
    public static HeldSpell held(Player player) {
        // Relies on every Player implementing HeldSpellHolder; any other Player throws
        // ClassCastException.
        return ((HeldSpellHolder) player).mo_mana$getHeldSpell();
    }

    /**
     * The spell in the drawing hand, or {@code null}. Order-aware callers reach for
     * {@link #held} directly.
     */
    @Nullable public static PreparedSpell preparedSpell(ServerPlayer player) {
        return held(player).get();
    }

    /**
     * The server's recast memory for this player — what the recast reads, feeds and
     * advances.
     */
    public static RecastMemory recall(Player player) {
        // Same requirement for RecastMemoryHolder.
        return ((RecastMemoryHolder) player).mo_mana$getRecastMemory();
    }

    /**
     * Recasts the last COMPOSED-mode spell: same rune + form at the next step of the
     * caster's recast memory, arriving as a prepared spell.
     *
     * <p>Every rejection prepares nothing, and the memory only advances on success.
     *
     * @param queueing whether the recast queues behind the held spell
     */
    public static boolean recastSpell(ServerPlayer player, boolean queueing) {
        if (ChargeSessions.isCharging(player)) {
            reject(player, "message.mo_mana.casting_locked");
            return false;
        }
        // Same dead/spectator gate as beginComposition.
        if (!player.isAlive() || player.isSpectator()) {
            return false;
        }
        if (!MoManaConfig.get().casting.allowRecast) {
            reject(player, "message.mo_mana.recast_disabled");
            return false;
        }
        // An open drawing session is cancelled in favour of the remembered spell.
        if (SESSIONS.containsKey(player.getUUID())) {
            cancelComposition(player);
        }
        // A recast into a full hand is refused here with its own message; the queueing case is
        // checked by canPrepare.
        if (held(player).get() != null && !queueing) {
            reject(player, "message.mo_mana.recast_holding");
            return false;
        }
        if (!canPrepare(player, queueing)) {
            return false;
        }
        // Recasting must be unlocked; creative bypasses the unlock, as in canUseRune.
        if (!player.isCreative() && !RecastUnlock.isUnlocked(player)) {
            reject(player, "message.mo_mana.recast_unknown");
            return false;
        }
        RecastMemory memory = recall(player);
        if (!memory.isPresent()) {
            reject(player, "message.mo_mana.recast_nothing");
            return false;
        }
        RuneDefinition rune = memory.rune();
        SpellForm form = memory.form();
        if (rune == null || form == null) {
            reject(player, "message.mo_mana.recast_nothing");
            return false;
        }
        if (!canUseRune(player, rune)) {
            return false;
        }
        // The memory is only advanced after every gate has passed. The cost is read before
        // advancing, while tier and chain are read after it and describe the new step.
        if (!memory.canRecast()) {
            reject(player, "message.mo_mana.recast_exhausted");
            return false;
        }
        double cost = memory.nextCost();
        if (Double.isNaN(cost) || Double.isInfinite(cost)) {
            // A non-finite cost aborts silently, without advancing the memory or preparing
            // anything.
            return false;
        }
        memory.advance();
        // The six-argument form locks the tier. baseOf then shows the memory's tier instead of
        // re-deriving it from committed mana.
        PreparedSpell prepared = new PreparedSpell(
                rune,
                form,
                cost,
                player.level().getGameTime(),
                memory.tier(),
                memory.chain());
        if (queueing) {
            held(player).enqueue(prepared);
        } else {
            held(player).set(prepared);
        }
        syncPose(player);

        // The higher pitch sets a recast apart from an ordinary preparation.
        player.playNotifySound(ModSounds.CAST_PREPARED, SoundSource.PLAYERS, 0.7F, 1.15F);
        MoManaNetworking.syncPreparedSpell(player);
        // 3: prepared feedback
        MoManaNetworking.sendCastFeedback(player, MoManaNetworking.FEEDBACK_PREPARED);
        ManaData mana = ManaManager.of(player);
        if (queueing) {
            announceQueued(player, prepared, TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency()));
        } else {
            player.displayClientMessage(Component.translatable(
                            "message.mo_mana.spell_recast",
                            prepared.describe(
                                    TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency())),
                            memory.chain()).withStyle(ChatFormatting.AQUA),
                    true);
        }
        return true;
    }

    /**
     * Resolves the spell in the drawing hand through {@link SpellResolver}.
     *
     * @param clientTarget the hit point the client saw, or {@code null} to let the server
     *                     decide
     * @param pickedEntityId the entity the client locked, or a negative value for none. A
     *                     QUICK-mode spell is rejected when the lock is out of reach; a
     *                     tracked projectile bolt uses the lock when it is reachable.
     */
    public static SpellResolver.Outcome releaseSpell(
            ServerPlayer player, @Nullable Vec3 clientTarget, int pickedEntityId) {
        PreparedSpell prepared = held(player).get();
        if (prepared == null) {
            reject(player, "message.mo_mana.nothing_prepared");
            return SpellResolver.Outcome.rejected(SpellResolver.Rejection.NOTHING_PREPARED);
        }
        if (!canUseRune(player, prepared.rune())) {
            return SpellResolver.Outcome.rejected(SpellResolver.Rejection.NOT_ALLOWED_TO_CAST);
        }
        long now = player.level().getGameTime();
        Entity picked = null;
        // For a QUICK rune, an unreachable lock fails the whole release and the spell is kept. For
        // a tracked bolt below, an unreachable lock just leaves picked null.
        if (prepared.rune().castMode() == CastMode.QUICK && pickedEntityId >= 0) {
            picked = reachablePick(player, pickedEntityId);
            if (picked == null) {
                reject(player, rejectionKey(SpellResolver.Rejection.TARGET_OUT_OF_RANGE));
                return SpellResolver.Outcome.rejected(SpellResolver.Rejection.TARGET_OUT_OF_RANGE);
            }
        }
        if (picked == null
                && pickedEntityId >= 0
                && launchesTrackedBolt(prepared.rune(), prepared.form())) {
            picked = reachablePick(player, pickedEntityId);
        }
        // Snapshot the casting circle before the spell is resolved and consumed.
        CastingPose circle = poseOf(player);
        SpellResolver.Outcome outcome = SpellResolver.resolve(player, prepared, clientTarget, picked);
        if (outcome.rejection() != null) {
            reject(player, rejectionKey(outcome.rejection()));
            // Overdraw and debt rejections consume the prepared spell; other rejections keep it.
            if (outcome.rejection() == SpellResolver.Rejection.EXCEEDS_OVERDRAW
                    || outcome.rejection() == SpellResolver.Rejection.IN_DEBT) {
                // The spell stays in the hand for every other rejection, so the player can retry
                // the release.
                advancePrepared(player);
            }
            return outcome;
        }
        // Recorded only for resolved casts; rejections never touch it.
        LAST_CAST_TICK.put(player.getUUID(), now);
        boolean struck = struck(outcome);
        CatastropheMark.during(struck, () -> {
            MoManaNetworking.sendCastCircleFlash(player, circle);
            // Let watching clients show the release too.
            MoManaNetworking.broadcastRelease(
                    player, ReleaseKind.of(prepared.form()), prepared.rune(), circle.tier());
        });
        // A resolved cast consumes the spell.
        advancePrepared(player);
        return outcome;
    }

    /**
     * Whether this release launches a tracked bolt: tracking enabled in the config, a
     * non-QUICK rune and the projectile form.
     */
    private static boolean launchesTrackedBolt(RuneDefinition rune, SpellForm form) {
        return MoManaConfig.get().casting.postReleaseTrackingEnabled
                && rune.castMode() != CastMode.QUICK
                && form.id().getPath().equals("projectile");
    }

    /**
     * Whether the outcome carries a catastrophe that occurred; {@code false} when there is
     * no catastrophe.
     */
    public static boolean struck(SpellResolver.Outcome outcome) {
        return outcome.catastrophe() != null && outcome.catastrophe().occurred();
    }

    /**
     * Resolves a client-supplied lock back to a live, non-spectator entity other than the
     * caster within the target range plus the validation tolerance, or {@code null}.
     */
    @Nullable private static Entity reachablePick(ServerPlayer player, int entityId) {
        Entity entity = player.level().getEntity(entityId);
        if (entity == null || !entity.isAlive() || entity.isSpectator() || entity == player) {
            return null;
        }
        MoManaConfig.Casting cfg = MoManaConfig.get().casting;
        // The squared distance is compared to avoid a square root. For example, a range of 16 plus
        // a tolerance of 2 gives a reach of 18, compared against 324.
        double reach = cfg.targetRange + cfg.targetValidationTolerance;
        return entity.distanceToSqr(player) > reach * reach ? null : entity;
    }

    /**
     * Resolves a Quick-cast spell immediately. Refused while the caster is drawing, holds a
     * spell or is charging.
     *
     * @param pickedEntityId the entity the client locked, used only for a tracked projectile;
     *                     a negative value means none
     */
    public static boolean quickCast(
            ServerPlayer player,
            RuneDefinition rune,
            SpellForm form,
            double mana,
            ManipulationTier tier,
            int pickedEntityId) {
        if (isSpellPending(player) || ChargeSessions.isCharging(player)) {
            return false;
        }
        // A bound rune is refused unless the player is in creative.
        if (!player.isCreative() && RuneKnowledgeManager.of(player).isBound(rune)) {
            reject(player, "message.mo_mana.rune_bound");
            return false;
        }

        // Fold the rune's cost multiplier back out of the spoken mana.
        double multiplier = rune.manipulation().manaCostMultiplier();
        // Turns spoken mana back into committed mana. For example, 30 spoken with a multiplier of
        // 1.5 gives 20. Negative mana is clamped to 0, and a multiplier of zero or less leaves the
        // mana undivided.
        double committed = multiplier > 0.0 ? Math.max(0.0, mana) / multiplier : Math.max(0.0, mana);

        // Locked tier with chain 0, so the pose and resolution use the caller's tier as given.
        PreparedSpell spell = new PreparedSpell(rune, form, committed, player.level().getGameTime(), tier, 0);

        CastingPose circle = poseOf(player);
        // Unlike releaseSpell, an out-of-reach lock never rejects here; the projectile simply
        // flies untracked.
        Entity picked = pickedEntityId >= 0 && form.id().getPath().equals("projectile")
                && MoManaConfig.get().casting.postReleaseTrackingEnabled
                ? reachablePick(player, pickedEntityId)
                : null;
        SpellResolver.Outcome outcome = SpellResolver.resolve(player, spell, null, picked);
        if (outcome.rejection() != null) {
            reject(player, rejectionKey(outcome.rejection()));
            return false;
        }

        CatastropheMark.during(struck(outcome), () -> {
            MoManaNetworking.sendCastCircleFlash(player, circle);
            MoManaNetworking.broadcastRelease(player, ReleaseKind.of(form), rune, tier);
        });
        return true;
    }

    /** {@link #quickCast} without a locked entity. */
    public static boolean quickCast(
            ServerPlayer player, RuneDefinition rune, SpellForm form, double mana, ManipulationTier tier) {
        return quickCast(player, rune, form, mana, tier, ChargeSession.NO_TARGET);
    }

    /**
     * Admin cast: resolves {@code rune} immediately, bypassing the held-spell machinery.
     *
     * @param form the drawn form for a COMPOSED rune; ignored for other runes, which are
     *     prepared through the stroke path
     */
    public static SpellResolver.Outcome adminCast(ServerPlayer player, RuneDefinition rune, @Nullable SpellForm form, double mana) {
        // No alive, charge, pending or knowledge checks are made, and the held spell is never read
        // or changed. Rejections are returned to the caller without any player message.
        long now = player.level().getGameTime();
        PreparedSpell spell;
        if (rune.castMode() == CastMode.COMPOSED) {
            if (form == null || !SpellFormRegistry.isDrawable(form)) {
                return SpellResolver.Outcome.rejected(SpellResolver.Rejection.UNKNOWN_FORM);
            }
            ManaData data = ManaManager.of(player);
            double committed = Math.max(
                    CastMode.composedFloor(),
                    TierThresholds.of(data.getMaxMana(), data.getManaEfficiency()).atLeastMinimum(mana));
            spell = new PreparedSpell(rune, form, committed, now);
        } else {
            spell = StrokeCasting.prepare(rune, now);
        }
        CastingPose circle = poseOf(player);
        // No entity lock is passed to an admin cast.
        SpellResolver.Outcome outcome = SpellResolver.resolve(player, spell, null);
        if (outcome.rejection() == null) {
            CatastropheMark.during(struck(outcome), () -> {
                MoManaNetworking.sendCastCircleFlash(player, circle);
                MoManaNetworking.broadcastRelease(
                        player, ReleaseKind.of(spell.form()), spell.rune(), circle.tier());
            });
        }
        return outcome;
    }

    /** Consumes the spell in the drawing hand and syncs the client — nothing when empty. */
    private static void advancePrepared(ServerPlayer player) {
        // Sync only when advance reports that something was consumed.
        if (held(player).advance()) {
            MoManaNetworking.syncPreparedSpell(player);
            syncPose(player);
        }
    }

    /** Empties every drawing hand; no sync when nothing was held. */
    public static void clearPrepared(ServerPlayer player) {
        // Sync only when clear reports that something was held.
        if (held(player).clear()) {
            MoManaNetworking.syncPreparedSpell(player);
            syncPose(player);
        }
    }

    /**
     * Drops the drawing hand's spell without resolving it and syncs the client. A no-op when
     * the hand is already empty; refused while charging.
     */
    public static void discardSpell(ServerPlayer player) {
        if (ChargeSessions.isCharging(player)) {
            reject(player, "message.mo_mana.casting_locked");
            return;
        }
        // Only the drawing-hand spell is dropped, not the whole queue.
        if (held(player).advance()) {
            MoManaNetworking.syncPreparedSpell(player);
            syncPose(player);
            player.displayClientMessage(
                    Component.translatable("message.mo_mana.spell_discarded").withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Whether one more spell can be prepared: a queueing preparation needs room in the queue,
     * an ordinary one needs an empty hand.
     */
    private static boolean canPrepare(ServerPlayer player, boolean queueing) {
        if (queueing && !held(player).canQueue()) {
            reject(player, "message.mo_mana.queue_full");
            return false;
        }
        if (!queueing && held(player).isPresent()) {
            reject(player, "message.mo_mana.spell_holding");
            return false;
        }
        return true;
    }

    private static void announceQueued(ServerPlayer player, PreparedSpell prepared, TierThresholds thresholds) {
        player.displayClientMessage(
                Component.translatable(
                                "message.mo_mana.spell_queued",
                                prepared.describe(thresholds),
                                held(player).queuedCount(),
                                HeldSpell.QUEUE_CAPACITY)
                        .withStyle(ChatFormatting.RED),
                true);
    }

    /**
     * The use-time unlock gate: the rune must be known and not bound. Creative bypasses it.
     */
    private static boolean canUseRune(ServerPlayer player, RuneDefinition rune) {
        if (player.isCreative()) {
            return true;
        }
        if (!RuneKnowledgeManager.knows(player, rune)) {
            reject(player, "message.mo_mana.rune_unknown");
            return false;
        }
        if (RuneKnowledgeManager.of(player).isBound(rune)) {
            reject(player, "message.mo_mana.rune_bound");
            return false;
        }
        return true;
    }

    // --- Cast feedback ---

    /** The translation key carrying a resolver rejection's own message. */
    private static String rejectionKey(SpellResolver.Rejection rejection) {
        // For example, IN_DEBT becomes "message.mo_mana.rejected.in_debt". Locale.ROOT keeps the
        // lowercasing independent of the server's default locale.
        return "message.mo_mana.rejected." + rejection.name().toLowerCase(Locale.ROOT);
    }

    /** Shows the rejection message and sends the rejected feedback to the client. */
    private static void reject(ServerPlayer player, String translationKey) {
        // The message is shown in the action bar, so repeated rejections do not flood chat.
        player.displayClientMessage(Component.translatable(translationKey).withStyle(ChatFormatting.RED), true);
        // 1: rejected feedback
        MoManaNetworking.sendCastFeedback(player, MoManaNetworking.FEEDBACK_REJECTED);
    }
}
