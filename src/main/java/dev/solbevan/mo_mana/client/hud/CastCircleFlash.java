/*
 * Stores the latest cast-flash payload with the game tick it arrived on. Each HUD frame draws a
 * ring at the screen centre until twelve ticks pass, then drops it. A new payload replaces any
 * flash still playing.
 */
package dev.solbevan.mo_mana.client.hud;

import dev.solbevan.mo_mana.client.fx.HudCircleFx;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.CastCircleFlashS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/** The flare round the crosshair when the player's own cast resolves. */
public final class CastCircleFlash {
    private static final int TICKS = 12;
    private static final int NEUTRAL = 0x8899FF;
    private static final int CATASTROPHE = 0xFF3020;

    private record Flash(CastCircleFlashS2CPayload payload, long startTick) {
    }

    @Nullable
    private static Flash flash;

    private CastCircleFlash() {
    }

    public static void accept(CastCircleFlashS2CPayload payload) {
        Minecraft client = Minecraft.getInstance();
        // Without a level there is no game time to start from, so the payload is dropped.
        if (client.level != null) {
            flash = new Flash(payload, client.level.getGameTime());
        }
    }

    public static void clear() {
        flash = null;
    }

    public static void render(GuiGraphics context, float partialTick) {
        Flash current = flash;
        Minecraft client = Minecraft.getInstance();
        if (current == null || client.level == null) {
            return;
        }
        // Ticks since arrival plus the frame fraction: 5 ticks in at partial 0.5 gives 5.5 / 12 ≈
        // 0.46.
        float progress = (client.level.getGameTime() - current.startTick() + partialTick) / TICKS;
        if (progress >= 1.0F) {
            flash = null;
            return;
        }
        CastCircleFlashS2CPayload payload = current.payload();
        ManipulationTier[] tiers = ManipulationTier.values();
        // Clamping keeps an out-of-range tier from the packet from throwing; it draws as the
        // nearest tier.
        ManipulationTier tier = tiers[Mth.clamp(payload.tier(), 0, tiers.length - 1)];
        RuneDefinition rune = payload.rune() == null ? null : RuneDefinitionRegistry.get(payload.rune());
        // Catastrophe red overrides everything. Otherwise the rune's tier colour is used, or
        // NEUTRAL when no rune came or its id is unknown here.
        int colour = payload.catastrophe() ? CATASTROPHE : rune == null ? NEUTRAL : rune.color(tier);
        // The size argument grows 16 per tier above 48, so ordinal 2 gives 80.
        HudCircleFx.flash(context, context.guiWidth() / 2, context.guiHeight() / 2, 48 + 16 * tier.ordinal(),
                colour, 1.0F, progress, payload.rune(), payload.seed());
    }
}
