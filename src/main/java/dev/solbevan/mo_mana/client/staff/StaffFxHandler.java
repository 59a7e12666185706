package dev.solbevan.mo_mana.client.staff;

import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;

import net.minecraft.client.multiplayer.ClientLevel;

import org.jetbrains.annotations.Nullable;

/** One cast-effect renderer, run when its packet arrives. */
@FunctionalInterface
public interface StaffFxHandler {
    /**
     * Plays the effect {@code payload} announces and returns its handle, or {@code null} when
     * there is no effect to keep track of.
     */
    @Nullable
    FxHandle play(StaffFxS2CPayload payload, ClientLevel level);
}
