/*
 * Connects the casting, tattoo, rune and summon systems to the network. At startup, registerCommon
 * declares the server-to-client payload types when running as a dedicated server. It then binds
 * each client-to-server payload to a handler, which runs later on the server thread via the
 * context queue, and hooks config sync to player join. The remaining static methods build one
 * outbound payload from server-side state, such as mana, tattoos, prepared spell or rune
 * knowledge. Each sends it to the owning player, or fans it out to tracking or logged-in players.
 */
package dev.solbevan.mo_mana.network;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;
import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.casting.ChargeSessions;
import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.casting.ReleaseKind;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SummonOrders;
import dev.solbevan.mo_mana.item.Annulment;
import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.rune.RecastUnlock;
import dev.solbevan.mo_mana.rune.RuneBinding;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RuneKnowledge;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.rune.StrokeProgress;

import java.util.ArrayList;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Mod-specific packet traffic: registers the client-to-server receivers, declares the
 * server-to-client payload types and sends the mod's payloads.
 */
public final class MoManaNetworking {
    /** {@link CastFeedbackS2CPayload} kinds. */
    public static final byte FEEDBACK_SUCCESS = 0;
    /**
     * The kind byte for a cast the server refused.
     */
    public static final byte FEEDBACK_REJECTED = 1;
    /**
     * The kind byte for a cast that turned into a catastrophe.
     */
    public static final byte FEEDBACK_CATASTROPHE = 2;
    /** A spell is now held. */
    public static final byte FEEDBACK_PREPARED = 3;

    /**
     * Only static members; the private constructor stops instantiation.
     */
    private MoManaNetworking() {
    }

    /**
     * Only called inside C2S receivers, where the context's player is the sending server-side
     * player; the cast would fail if the player were of any other type.
     */
    private static ServerPlayer sender(NetworkManager.PacketContext context) {
        return (ServerPlayer) context.getPlayer();
    }

    /**
     * Platform-independent registration. Server receivers are registered without a
     * logical-side guard; each handler runs queued on the server thread.
     */
    public static void registerCommon() {
        // Runs before the receivers are registered. Outside a dedicated server it returns at once.
        declareClientBoundTypes();

        // Each receiver defers its work with context.queue, so the handler touches game state on
        // the server thread rather than the network thread.
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                BeginCompositionC2SPayload.ID,
                BeginCompositionC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> ServerCastingManager.beginComposition(
                        sender(context), payload.sessionId(), payload.queueing()))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                CancelCompositionC2SPayload.ID,
                CancelCompositionC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> ServerCastingManager.cancelComposition(sender(context)))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                PrepareSpellC2SPayload.ID,
                PrepareSpellC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> ServerCastingManager.prepareSpell(
                        sender(context), payload.sessionId(), payload.rune(), payload.form(), payload.committedMana()))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ChargeC2SPayload.ID,
                ChargeC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> ChargeSessions.handle(sender(context), payload))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                DiscardSpellC2SPayload.ID,
                DiscardSpellC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> ServerCastingManager.discardSpell(sender(context)))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                RecastSpellC2SPayload.ID,
                RecastSpellC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> ServerCastingManager.recastSpell(
                        sender(context), payload.queueing()))
        );
        // Untrusted indices are clamped before the enum lookup. For example, a tier of 5 becomes
        // min(5, 2) = 2 and a tier of -1 becomes max(0, -1) = 0, so the array index never goes out
        // of range. A stage is clamped the same way to the last CastStage. A null rune id stays
        // null; otherwise it is looked up in RuneDefinitionRegistry.
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                CompositionProgressC2SPayload.ID,
                CompositionProgressC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> ServerCastingManager.updateProgress(
                        sender(context),
                        CastStage.values()[Math.max(0, Math.min(payload.stage(), CastStage.values().length - 1))],
                        payload.rune() == null ? null : RuneDefinitionRegistry.get(payload.rune()),
                        ManipulationTier.values()[Math.max(0, Math.min(payload.tier(), 2))]))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                AnnulTattooC2SPayload.ID,
                AnnulTattooC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> Annulment.handle(sender(context), payload.typeOrdinal()))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                RebirthC2SPayload.ID,
                RebirthC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> Annulment.wipe(sender(context)))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                BindRuneC2SPayload.ID,
                BindRuneC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> RuneBinding.toggle(sender(context), payload.rune()))
        );
        NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                OrderSummonC2SPayload.ID,
                OrderSummonC2SPayload.CODEC,
                (payload, context) -> context.queue(() -> SummonOrders.handle(
                        sender(context), payload.summonId(), payload.command(), payload.targetId(), payload.allSummons()))
        );

        // Every joining player receives the current config as JSON through syncConfig.
        PlayerEvent.PLAYER_JOIN.register(MoManaNetworking::syncConfig);
        // Registration of the casting manager's own lifecycle hooks comes last, after all packet
        // receivers are in place.
        ServerCastingManager.registerLifecycleHooks();
    }

    /** Declares the server-to-client payload types on a dedicated server; a no-op elsewhere. */
    private static void declareClientBoundTypes() {
        // A client or integrated environment skips all declarations below.
        if (Platform.getEnvironment() != Env.SERVER) {
            return;
        }
        NetworkManager.registerS2CPayloadType(ManaSyncS2CPayload.ID, ManaSyncS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CastFeedbackS2CPayload.ID, CastFeedbackS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CastCircleFlashS2CPayload.ID, CastCircleFlashS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(TattooGlowS2CPayload.ID, TattooGlowS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CompositionCancelledS2CPayload.ID, CompositionCancelledS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(PreparedSpellS2CPayload.ID, PreparedSpellS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(RuneKnowledgeS2CPayload.ID, RuneKnowledgeS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(SpellParticlePatternS2CPayload.ID, SpellParticlePatternS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(SpellFxS2CPayload.ID, SpellFxS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(ConfigSyncS2CPayload.ID, ConfigSyncS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(GroundEffectS2CPayload.ID, GroundEffectS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CastingPoseS2CPayload.ID, CastingPoseS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CastReleaseS2CPayload.ID, CastReleaseS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(TattooSyncS2CPayload.ID, TattooSyncS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(StaffFxS2CPayload.ID, StaffFxS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(ManaburnS2CPayload.ID, ManaburnS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CastAreaS2CPayload.ID, CastAreaS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(CatastropheS2CPayload.ID, CatastropheS2CPayload.CODEC);
        NetworkManager.registerS2CPayloadType(RuneSpellS2CPayload.ID, RuneSpellS2CPayload.CODEC);
    }

    /** Sends a vanilla packet through the player's connection, without a send listener. */
    public static void sendVanilla(ServerPlayer player, Packet<?> packet) {
        // The null second argument means no listener is notified when the send completes.
        player.connection.send(packet, null);
    }

    /**
     * Serialises the whole config with MoManaConfig.toJson and sends it to one player; registered
     * as the join hook above.
     */
    public static void syncConfig(ServerPlayer player) {
        NetworkManager.sendToPlayer(player, new ConfigSyncS2CPayload(MoManaConfig.toJson()));
    }

    /** Tells the caster that its composition session was cancelled. */
    public static void cancelComposition(ServerPlayer player, int sessionId) {
        NetworkManager.sendToPlayer(player, new CompositionCancelledS2CPayload(sessionId));
    }

    /**
     * Snapshots current mana, max mana, max debt, regen per second, efficiency and the
     * infinite-mana flag at call time; later changes need another call.
     */
    public static void syncMana(ServerPlayer player) {
        ManaData data = ManaManager.of(player);
        NetworkManager.sendToPlayer(player, new ManaSyncS2CPayload(
                data.getCurrentMana(),
                data.getMaxMana(),
                data.getMaxManaDebt(),
                data.getRegenPerSecond(),
                data.getManaEfficiency(),
                data.isInfiniteMana()
        ));
    }

    /** The caster's pose to every tracking player, and to the caster too when it is a player. */
    public static void broadcastPose(LivingEntity caster, CastingPose pose) {
        // Enums travel as ordinals, so the client must share the same CastStage and
        // ManipulationTier order.
        CastingPoseS2CPayload payload = new CastingPoseS2CPayload(
                caster.getId(),
                pose.stage().ordinal(),
                pose.holding(),
                pose.rune(),
                pose.tier().ordinal(),
                pose.seed(),
                pose.charging()
        );
        // The payload is built once and the same instance is sent to each watcher.
        for (ServerPlayer watcher : Watchers.tracking(caster)) {
            NetworkManager.sendToPlayer(watcher, payload);
        }
        // A player caster also receives it directly, so its own client sees the pose; a non-player
        // caster has no connection to send to.
        if (caster instanceof ServerPlayer player) {
            NetworkManager.sendToPlayer(player, payload);
        }
    }

    /**
     * Same fan-out as broadcastPose, but the caster is always a player, so it is sent to
     * unconditionally after the watchers.
     */
    public static void broadcastStaffFx(ServerPlayer caster, StaffFxS2CPayload payload) {
        for (ServerPlayer watcher : Watchers.tracking(caster)) {
            NetworkManager.sendToPlayer(watcher, payload);
        }
        NetworkManager.sendToPlayer(caster, payload);
    }

    /**
     * Fans one player's glow-visibility to every logged-in player.
     */
    public static void broadcastTattooGlow(ServerPlayer player) {
        // Without a server there is no player list to broadcast to, so nothing is sent.
        if (player.getServer() == null) {
            return;
        }
        // The glow flag is read once; every recipient, including this player, gets the same value.
        TattooGlowS2CPayload payload = new TattooGlowS2CPayload(player.getId(), Tattoos.of(player).glowVisible());
        for (ServerPlayer recipient : player.getServer().getPlayerList().getPlayers()) {
            NetworkManager.sendToPlayer(recipient, payload);
        }
    }

    /** Sends every logged-in player's glow state to ONE recipient. */
    public static void sendAllTattooGlows(ServerPlayer recipient) {
        // Returns without sending when the recipient has no server.
        if (recipient.getServer() == null) {
            return;
        }
        // One payload per online player, the recipient included, so with three players online the
        // recipient gets three packets.
        for (ServerPlayer other : recipient.getServer().getPlayerList().getPlayers()) {
            NetworkManager.sendToPlayer(recipient, new TattooGlowS2CPayload(
                    other.getId(),
                    Tattoos.of(other).glowVisible()
            ));
        }
    }

    /**
     * Sends the tattoo counts in their fixed order together with the capacity, only to the owner.
     */
    public static void syncTattoos(ServerPlayer player) {
        TattooData data = Tattoos.of(player);
        NetworkManager.sendToPlayer(player, new TattooSyncS2CPayload(data.countsInOrder(), data.capacity()));
    }

    /**
     * The queued count is read from ServerCastingManager.held, separately from the prepared spell
     * itself.
     */
    public static void syncPreparedSpell(ServerPlayer player) {
        PreparedSpell prepared = ServerCastingManager.preparedSpell(player);
        // With no prepared spell the shared EMPTY payload is sent, which tells the client nothing
        // is held.
        NetworkManager.sendToPlayer(player, prepared == null
                ? PreparedSpellS2CPayload.EMPTY
                : new PreparedSpellS2CPayload(
                prepared.rune().id(),
                prepared.form().id(),
                prepared.committedMana(),
                prepared.lockedTier(),
                prepared.recastChain(),
                ServerCastingManager.held(player).queuedCount()
        ));
    }

    /** Sends the known and bound rune ids, the recast unlock and the non-empty per-family
     *  practice progress. */
    public static void syncRuneKnowledge(ServerPlayer player) {
        // Only entries whose tally is non-empty are included, so a player with no practice sends
        // an empty progress list.
        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        ArrayList<RuneKnowledgeS2CPayload.Progress> progress = new ArrayList<>();
        // Progress is keyed by each terminal definition's manipulation family, read with
        // progressOrEmpty so a missing tally never yields null.
        for (RuneDefinition whole : RuneDefinitionRegistry.terminals()) {
            StrokeProgress tally = knowledge.progressOrEmpty(whole.manipulation());
            if (!tally.isEmpty()) {
                progress.add(new RuneKnowledgeS2CPayload.Progress(
                        whole.manipulation().id(), tally.practiceCasts(), tally.wizardDeaths()));
            }
        }
        // Copies, not the live views.
        NetworkManager.sendToPlayer(player, new RuneKnowledgeS2CPayload(
                new ArrayList<>(knowledge.knownIds()),
                new ArrayList<>(knowledge.boundIds()),
                RecastUnlock.isUnlocked(player),
                progress));
    }

    /** Sends a catastrophe of the given strength to the player, with a random seed. */
    public static void sendCatastrophe(ServerPlayer player, float strength) {
        // The seed comes from the player's random source, so each call gets a new seed.
        NetworkManager.sendToPlayer(player, new CatastropheS2CPayload(strength, player.getRandom().nextLong()));
    }

    /**
     * The kind is expected to be one of the FEEDBACK_ constants above; any byte is sent as given.
     */
    public static void sendCastFeedback(ServerPlayer player, byte kind) {
        NetworkManager.sendToPlayer(player, new CastFeedbackS2CPayload(kind));
    }

    /**
     * Reaches the same audience as broadcastPose. A null rune is sent as a null id, and the
     * current catastrophe mark state is included.
     */
    public static void broadcastRelease(LivingEntity caster, ReleaseKind kind,
                                        @Nullable RuneDefinition rune,
                                        ManipulationTier tier) {
        CastReleaseS2CPayload payload = new CastReleaseS2CPayload(
                caster.getId(),
                kind.ordinal(),
                rune == null ? null : rune.id(),
                tier.ordinal(),
                CatastropheMark.active()
        );
        for (ServerPlayer watcher : Watchers.tracking(caster)) {
            NetworkManager.sendToPlayer(watcher, payload);
        }
        if (caster instanceof ServerPlayer player) {
            NetworkManager.sendToPlayer(player, payload);
        }
    }

    /**
     * Goes only to the given player, not to watchers. It reuses the pose's rune, tier ordinal and
     * seed, plus the current catastrophe mark.
     */
    public static void sendCastCircleFlash(ServerPlayer player, CastingPose pose) {
        NetworkManager.sendToPlayer(player, new CastCircleFlashS2CPayload(
                pose.rune(),
                pose.tier().ordinal(),
                pose.seed(),
                CatastropheMark.active()
        ));
    }
}
