package dev.solbevan.mo_mana.client.staff;

import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.mo_mana.client.ClientCharge;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Client side of staff cast effects: one static registry from the spell id to the renderer
 * that draws it.
 *
 * <p>A renderer is a {@link StaffFxHandler}: a function from the decoded payload to the
 * {@link FxHandle} it started, or {@code null} for effects that keep no handle. This class keys
 * the returned handle on the caster and {@linkplain FxHandle#release releases} it on END or
 * RETARGET, or when the caster starts another effect.
 */
public final class StaffFx {
    private StaffFx() {
    }

    private static final Map<ResourceLocation, StaffFxHandler> HANDLERS = new HashMap<>();

    /**
     * Caster id → their live effect; one effect per caster.
     */
    private static final Map<Integer, FxHandle> RUNNING = new HashMap<>();

    /**
     * Registers {@code handler} for the spell id {@code spell}.
     */
    public static void register(ResourceLocation spell, StaffFxHandler handler) {
        // Registering the same spell id again replaces the earlier handler.
        HANDLERS.put(spell, handler);
    }

    /**
     * Plays the client-side half of one cast-effect packet: resolves {@code payload.spell()}
     * against {@link #HANDLERS}, runs the matching renderer, and tracks its handle per caster.
     *
     * <p>An id with no registered handler is silently dropped.
     */
    public static void accept(StaffFxS2CPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Dead handles are pruned first, so running() and the one-per-caster replacement only ever
        // see live effects.
        RUNNING.values().removeIf(handle -> !handle.alive()); // drop finished effects

        StaffFxS2CPayload.Phase phase = payload.phase();
        // The cast ended or changed target: release the caster's current effect.
        if (phase == StaffFxS2CPayload.Phase.END || phase == StaffFxS2CPayload.Phase.RETARGET) {
            // This must run before the handler. A RETARGET handler's new handle then goes into the
            // empty slot and is not released straight away.
            release(payload.casterId());
        }
        Minecraft mc = Minecraft.getInstance();
        // The hand pose is reset only when the END belongs to the local player.
        if (phase == StaffFxS2CPayload.Phase.END && mc.player != null && mc.player.getId() == payload.casterId()) {
            ClientCharge.windUpEnded(); // the hand-pose reverts on cast end, fired or not
        }

        // Handlers also run for END and RETARGET, after the release above.
        StaffFxHandler handler = HANDLERS.get(payload.spell());
        if (handler == null) {
            return;
        }
        FxHandle handle = handler.play(payload, level);
        if (handle != null) {
            FxHandle previous = RUNNING.put(payload.casterId(), handle);
            // If a handler returns the handle it already had, that handle must not be released.
            if (previous != null && previous != handle) {
                previous.release(); // only one effect per caster
            }
        }
    }

    /**
     * The caster's live effect, or {@code null} if there is none or it is no longer alive.
     */
    @Nullable
    public static FxHandle running(int casterId) {
        FxHandle handle = RUNNING.get(casterId);
        // Also checks alive(), because a handle can finish between packets before the next prune.
        return handle != null && handle.alive() ? handle : null;
    }

    private static void release(int casterId) {
        FxHandle handle = RUNNING.remove(casterId);
        if (handle != null) {
            handle.release();
        }
    }

    /**
     * Drops every live effect.
     *
     * <p>Cancelled rather than released: this is not a cast ending.
     */
    public static void clear() {
        // cancel, not release: effects stop without playing their release fade.
        RUNNING.values().forEach(FxHandle::cancel);
        RUNNING.clear();
    }
}
