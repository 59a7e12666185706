package dev.solbevan.mo_mana.client;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.casting.ActiveCast;
import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.HeldSpell;
import dev.solbevan.mo_mana.casting.StrokeCasting;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.item.StaffItem;
import dev.solbevan.mo_mana.network.BeginCompositionC2SPayload;
import dev.solbevan.mo_mana.network.CancelCompositionC2SPayload;
import dev.solbevan.mo_mana.network.ChargeC2SPayload;
import dev.solbevan.mo_mana.network.CompositionProgressC2SPayload;
import dev.solbevan.mo_mana.network.DiscardSpellC2SPayload;
import dev.solbevan.mo_mana.network.PrepareSpellC2SPayload;
import dev.solbevan.mo_mana.network.RecastSpellC2SPayload;
import dev.solbevan.mo_mana.rune.CastMode;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.staff.ChargeProfile;
import dev.solbevan.mo_mana.staff.StaffSpells;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Client-side composition state and lifecycle. */
public final class ClientCastingManager {
    /**
     * Session ids start at 1 and every accepted begin takes a fresh one, so cancelComposition(int)
     * can ignore a cancel aimed at an earlier session.
     */
    private static final AtomicInteger SESSION_COUNTER = new AtomicInteger();

    /** Current in-progress composition, or {@code null} when idle. */
    @Nullable
    private static ActiveCast activeCast;

    private ClientCastingManager() {
    }

    @Nullable
    public static ActiveCast activeCast() {
        return activeCast;
    }

    /** The stage of the current composition ({@link CastStage#IDLE} when none is active). */
    public static CastStage stage() {
        return activeCast == null ? CastStage.IDLE : activeCast.stage();
    }

    public static boolean isComposing() {
        return stage().isActive();
    }

    /** Whether the active composition is a queue-for-later cast rather than a live one. */
    public static boolean isQueueing() {
        return activeCast != null && activeCast.queueing();
    }

    /**
     * Whether the next cast should be queued rather than cast live: shift held while a spell
     * is already prepared.
     */
    public static boolean queueRequested() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.isShiftKeyDown() && ClientPreparedSpell.isPresent();
    }

    public static void beginComposition() {
        beginComposition(false);
    }

    /**
     * Opens a composition session. {@code queueing} marks a cast that will be queued rather
     * than cast live; a full queue refuses with a message.
     */
    public static void beginComposition(boolean queueing) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !mc.player.isAlive() || mc.player.isSpectator()) {
            return;
        }
        if (isComposing()) {
            return;
        }
        // The queue cap of 5 is checked before a session id is taken, so a refused attempt sends
        // nothing and leaves no local state.
        if (queueing && ClientPreparedSpell.queuedCount() >= HeldSpell.QUEUE_CAPACITY) {
            mc.player.displayClientMessage(Component.translatable("message.mo_mana.queue_full"), true);
            return;
        }
        int sessionId = SESSION_COUNTER.incrementAndGet();
        activeCast = new ActiveCast(sessionId, System.currentTimeMillis(), queueing);
        activeCast.setStage(CastStage.DRAWING_MANIPULATION);
        NetworkManager.sendToServer(new BeginCompositionC2SPayload(sessionId, queueing));
    }

    /** Records the chosen rune and advances to mana selection. */
    public static void selectRune(RuneDefinition rune) {
        if (activeCast == null || activeCast.stage() != CastStage.DRAWING_MANIPULATION) {
            return;
        }
        activeCast.setRune(rune);
        // Non-composed runes skip mana and form selection and prepare straight away.
        if (rune.castMode() != CastMode.COMPOSED) {
            prepareStroke(rune);
            return;
        }
        activeCast.setStage(CastStage.SELECTING_MANA);
        reportProgress();
    }

    /** A stroke rune prepares with its own form and no selected mana. */
    private static void prepareStroke(RuneDefinition rune) {
        activeCast.setStage(CastStage.PREPARING);
        NetworkManager.sendToServer(new PrepareSpellC2SPayload(
                activeCast.sessionId(), rune.id(), StrokeCasting.formFor(rune).id(), 0.0
        ));
        // Local state goes idle right after the prepare is sent, without waiting for the server,
        // so a new composition can begin at once.
        activeCast = null;
    }

    /** Reports the live composition state (stage, rune and mana tier) to the server. */
    private static void reportProgress() {
        if (activeCast == null) {
            return;
        }
        RuneDefinition rune = activeCast.rune();
        // The stage goes out as an ordinal; the server's receiver clamps it to the valid range.
        NetworkManager.sendToServer(new CompositionProgressC2SPayload(
                activeCast.stage().ordinal(),
                rune == null ? null : rune.id(),
                ClientManaState.thresholds().tierFor(activeCast.selectedMana()).ordinal()
        ));
    }

    /** Commits the chosen mana amount and advances to the form stage. */
    public static void commitMana(double amount) {
        if (activeCast == null || activeCast.stage() != CastStage.SELECTING_MANA) {
            return;
        }
        activeCast.setSelectedMana(amount);
        activeCast.setStage(CastStage.DRAWING_FORM);
        reportProgress();
    }

    /**
     * Completes the composition: records the form, hands the finished spell to the server, and
     * returns to idle.
     */
    public static void selectForm(SpellForm form) {
        if (activeCast == null || activeCast.stage() != CastStage.DRAWING_FORM) {
            return;
        }
        activeCast.setForm(form);
        activeCast.setStage(CastStage.PREPARING);
        NetworkManager.sendToServer(new PrepareSpellC2SPayload(
                activeCast.sessionId(), activeCast.rune().id(), form.id(), activeCast.selectedMana()
        ));
        activeCast = null;
    }

    /** Cancels the live composition locally and tells the server. */
    public static void cancelComposition() {
        if (activeCast == null) {
            return;
        }
        reset();
        // This cancel carries no session id, unlike the local cancelComposition(int).
        NetworkManager.sendToServer(new CancelCompositionC2SPayload());
    }

    public static void reset() {
        activeCast = null;
    }

    /** Cancels the in-progress composition only when it is still the given session. */
    public static boolean cancelComposition(int sessionId) {
        if (activeCast == null || activeCast.sessionId() != sessionId) {
            return false;
        }
        reset();
        return true;
    }

    public static void beginCharge() {
        if (Minecraft.getInstance().player == null) {
            return;
        }
        ClientCharge.onPress();
        NetworkManager.sendToServer(ChargeC2SPayload.begin());
    }

    /** Sends the release with the picked entity and crosshair point. */
    public static void releaseCharge() {
        if (Minecraft.getInstance().player == null) {
            return;
        }
        // The release must be sent before onRelease: once held is false, pickedEntityId() drops to
        // -1 if the wind-up window has already passed.
        NetworkManager.sendToServer(
                ChargeC2SPayload.release(ClientCharge.pickedEntityId(), crosshairTarget())
        );
        ClientCharge.onRelease();
    }

    public static void recastSpell(boolean queueing) {
        if (Minecraft.getInstance().player == null) {
            return;
        }
        NetworkManager.sendToServer(new RecastSpellC2SPayload(queueing));
    }

    public static void discardSpell() {
        if (Minecraft.getInstance().player == null) {
            return;
        }
        NetworkManager.sendToServer(new DiscardSpellC2SPayload());
    }

    private static final int AIM_INTERVAL_TICKS = 2;
    private static final double AIM_MOVE = 0.5;

    private static long aimClock;
    /**
     * Half of Long.MIN_VALUE keeps aimClock - lastAimSent from overflowing, so the first aim check
     * always passes the interval.
     */
    private static long lastAimSent = Long.MIN_VALUE / 2;
    private static int lastAimEntity = -1;
    @Nullable
    private static Vec3 lastAimPoint;

    /**
     * While a channel staff is held down, sends aim updates to the server at most every
     * {@link #AIM_INTERVAL_TICKS} ticks, and only when the target entity or point changed.
     */
    public static void tickChannelAim(Minecraft client) {
        // The clock advances on every call, held or not, so the interval is counted in client
        // ticks.
        aimClock++;
        if (client.player == null || !ClientCharge.held() || !holdingChannelStaff(client)) {
            // With both cleared, a new hold sends at once if anything is targeted; if nothing is,
            // no aim goes out until a target appears.
            lastAimEntity = -1;
            lastAimPoint = null;
            return;
        }
        if (aimClock - lastAimSent < AIM_INTERVAL_TICKS) {
            return;
        }
        int entityId = ClientCharge.pickedEntityId();
        Vec3 point = crosshairTarget();
        // Distances are compared squared: 0.5 gives 0.25, so a 0.4-block move is not sent but a
        // 0.6-block move is. Null to null counts as no move; null to a point, or the reverse,
        // counts as a move.
        boolean pointMoved = point == null
                ? lastAimPoint != null
                : lastAimPoint == null || point.distanceToSqr(lastAimPoint) > AIM_MOVE * AIM_MOVE;
        if (entityId == lastAimEntity && !pointMoved) {
            return;
        }
        lastAimEntity = entityId;
        lastAimPoint = point;
        lastAimSent = aimClock;
        NetworkManager.sendToServer(ChargeC2SPayload.aim(entityId, point));
    }

    /** A staff whose spell channels, held with no prepared spell present. */
    private static boolean holdingChannelStaff(Minecraft client) {
        // A prepared spell takes priority, so a channel staff only streams aim while nothing is
        // prepared.
        return client.player.getMainHandItem().getItem() instanceof StaffItem staff
                && !ClientPreparedSpell.isPresent()
                && StaffSpells.forSchool(staff.school())
                .map(spell -> spell.profile() == ChargeProfile.CHANNEL)
                .orElse(false);
    }

    /** Where the crosshair rests, or {@code null} when it hits nothing. */
    @Nullable
    private static Vec3 crosshairTarget() {
        HitResult hit = Minecraft.getInstance().hitResult;
        // A MISS gives null, which the aim check treats as "no point".
        return hit == null || hit.getType() == HitResult.Type.MISS ? null : hit.getLocation();
    }
}
