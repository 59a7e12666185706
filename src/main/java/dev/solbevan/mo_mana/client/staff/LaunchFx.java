package dev.solbevan.mo_mana.client.staff;

import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.atlasvfx.FxShapes;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.mo_mana.client.fx.CastFxStyles;
import dev.solbevan.mo_mana.client.fx.MoManaFx;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.staff.Launch;

import net.minecraft.client.multiplayer.ClientLevel;

import org.jetbrains.annotations.Nullable;

/**
 * The Launch: a "mobilize"-styled cone blast played on the FIRE phase.
 *
 * <p>Stateless: the blast is played once and no handle is kept.
 */
public final class LaunchFx {
    private LaunchFx() {
    }

    /**
     * Registers the Launch FX handler into the staff presentation pipeline.
     */
    public static void register() {
        StaffFx.register(Launch.ID, LaunchFx::play);
    }

    @Nullable
    private static FxHandle play(StaffFxS2CPayload payload, ClientLevel level) {
        if (payload.phase() != StaffFxS2CPayload.Phase.FIRE) {
            return null;
        }
        // Read on every FIRE packet, so a config change applies to the next blast.
        float half = (float) MoManaConfig.get().staves.launch.halfAngle;
        // A blast that hit anything plays at the stronger tier.
        int tier = payload.targets().length > 0 ? 2 : 1;
        // play, not add: the blast runs on its own. Returning null leaves any running effect for
        // this caster untouched.
        FxWorld.get().play(FxShapes.cone(
                CastFxStyles.maybeCatastrophic(CastFxStyles.named("mobilize"), payload.catastrophe()).fx(),
                payload.a(), payload.b(), half, Math.max(0.5F, payload.magnitude()), tier, payload.seed()),
                MoManaFx.DENSITY);
        return null;
    }
}
