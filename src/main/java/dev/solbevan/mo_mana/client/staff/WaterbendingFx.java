package dev.solbevan.mo_mana.client.staff;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.UvWindow;
import dev.solbevan.atlasvfx.trail.ArcSweep;
import dev.solbevan.atlasvfx.trail.SweepFrameSource;
import dev.solbevan.atlasvfx.trail.Trail;
import dev.solbevan.atlasvfx.trail.TrailStyle;
import dev.solbevan.atlasvfx.trail.TrailStyles;
import dev.solbevan.mo_mana.client.fx.CastFxStyle;
import dev.solbevan.mo_mana.client.fx.MoManaFx;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.staff.Waterbending;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * The Waterbending swing: a horizontal slash trail skinned with water.
 *
 * <p>Hits flash the trail.
 */
public final class WaterbendingFx {
    private WaterbendingFx() {
    }

    /** The water colour of the trail. */
    private static final int WATER = 0x3FA9F5;

    /** Foam colour of the trail. */
    private static final int FOAM = 0xF2FBFF;

    /** The water texture the trail samples. */
    private static final FxSprite WATER_STILL = FxSprite.blocks("water_still");

    /**
     * Both styles are built once, when the class loads. The catastrophe style only changes the
     * colour ramp to red.
     */
    private static final TrailStyle STYLE = water(WATER);

    private static final TrailStyle CATASTROPHE = water(CastFxStyle.red(WATER));

    /**
     * Registers the Waterbending FX handler into the staff presentation pipeline.
     */
    public static void register() {
        StaffFx.register(Waterbending.ID, WaterbendingFx::play);
    }

    @Nullable
    private static FxHandle play(StaffFxS2CPayload payload, ClientLevel level) {
        if (payload.phase() != StaffFxS2CPayload.Phase.FIRE) {
            return null;
        }
        // A caster not loaded on the client gets no trail, and StaffFx gets no handle.
        Entity caster = level.getEntity(payload.casterId());
        if (caster == null) {
            return null;
        }
        MoManaConfig.Waterbending cfg = MoManaConfig.get().staves.waterbending;
        // The sign of magnitude picks the swing side: negative swings left.
        boolean left = payload.magnitude() < 0.0F;

        Trail trail = Trail.slash(
                SweepFrameSource.eyes(caster, 0.15F), (float) cfg.reach,
                (float) cfg.halfAngle, left, ArcSweep.Plane.HORIZONTAL,
                Math.max(1, cfg.swingTicks), Math.max(1, cfg.fadeTicks),
                payload.catastrophe() ? CATASTROPHE : STYLE, payload.seed());
        FxHandle handle = FxWorld.get().add(trail, MoManaFx.DENSITY);
        // The trail flashes if the swing hit anything. The handle goes back to StaffFx, replacing
        // this caster's earlier effect.
        if (payload.targets().length > 0) {
            handle.flash();
        }
        return handle;
    }

    /**
     * The slash style rebuilt as water.
     *
     * <p>{@link TrailStyles#slash} is reused for everything but the surface: the water texture,
     * lit blending, a thicker body and the foam colour.
     */
    private static TrailStyle water(int ramp) {
        TrailStyle base = TrailStyles.slash(ramp);
        // Only the surface changes: water texture, lit blending, 1.6x thickness and foam colour.
        // Layers, segments, flash timing and clearance come from the slash style.
        return new TrailStyle(base.layers(), WATER_STILL, UvWindow.FULL, FxBlend.LIT,
                base.minBlockLight(), base.thickness() * 1.6F, base.inner(), base.tailWidth(),
                base.alongSegments(), FOAM, base.flashTicks(), base.clearance());
    }
}
