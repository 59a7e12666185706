/*
 * Draws the mana bar with its numbers, the readied spell beneath it and a row of rune badges to
 * its right, at the position and scale stored in ManaHudConfig. All values come from the
 * client-side synced state in ClientManaState and ClientPreparedSpell, read fresh each frame. In
 * debt, the bar switches to showing the debt against the deepest debt allowed. flash turns a
 * server feedback kind into a coloured spark on the bar.
 */
package dev.solbevan.mo_mana.client.hud;

import dev.solbevan.mo_mana.client.ClientBindingManager;
import dev.solbevan.mo_mana.client.ClientManaState;
import dev.solbevan.mo_mana.client.ClientPreparedSpell;
import dev.solbevan.mo_mana.client.ClientRuneKnowledge;
import dev.solbevan.mo_mana.client.fx.HudBarFx;
import dev.solbevan.mo_mana.client.fx.HudCircleFx;
import dev.solbevan.mo_mana.client.fx.HudSpellFx;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.ManaSyncS2CPayload;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.network.PreparedSpellS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The mana HUD: the mana bar with its numbers, the readied spell beneath it, and a badge for each
 * whole rune known, placed where {@link ManaHudConfig} says.
 */
public final class ManaHudOverlay {
    private static final int MANA = 0x4A8BFF;
    private static final int DEBT = 0xE04040;
    /**
     * Bar width and height are unscaled pixels, multiplied by the layout scale.
     */
    private static final int BAR_WIDTH = 100;
    private static final int BAR_HEIGHT = 6;
    private static final int BADGE = 12;

    private ManaHudOverlay() {
    }

    /** A cast outcome from the server ({@code MoManaNetworking.FEEDBACK_*}): sparks off the bar. */
    public static void flash(byte kind) {
        RuneDefinition prepared = ClientPreparedSpell.rune();
        HudBarFx.feedback(switch (kind) {
            case MoManaNetworking.FEEDBACK_REJECTED -> 0xFF5050;
            case MoManaNetworking.FEEDBACK_CATASTROPHE -> 0xB02020;
            // A prepared spell flashes in its rune's colour, with a fixed colour when no rune is
            // held.
            case MoManaNetworking.FEEDBACK_PREPARED -> prepared == null ? 0xC8A2FF : prepared.color();
            // Any other kind uses this default colour.
            default -> 0x7FE0FF;
        });
    }

    public static void render(GuiGraphics context) {
        Minecraft client = Minecraft.getInstance();
        ManaSyncS2CPayload mana = ClientManaState.get();
        // Nothing shows before the first sync.
        if (client.player == null || mana.maxMana() <= 0.0) {
            return;
        }
        ManaHudConfig layout = ManaHudConfig.get();
        float scale = layout.scale;
        // The layout stores shares of the screen. For example, x 0.02 on a 480-wide GUI gives left
        // 10.
        int left = Math.round(layout.x * context.guiWidth());
        int top = Math.round(layout.y * context.guiHeight());
        int right = left + Math.round(BAR_WIDTH * scale);
        // The bar is at least 2 px tall at any scale.
        int bottom = top + Math.max(2, Math.round(BAR_HEIGHT * scale));

        // In debt the bar fills with the debt instead, against the deepest debt allowed.
        boolean debt = mana.currentMana() < 0.0;
        // For example, current −20 with a debt limit of 50 fills 0.4. The 1.0E-6 floor avoids
        // dividing by zero when no debt is allowed.
        float fraction = debt
                ? (float) Mth.clamp(-mana.currentMana() / Math.max(1.0E-6, mana.maxManaDebt()), 0.0, 1.0)
                : (float) Mth.clamp(mana.currentMana() / mana.maxMana(), 0.0, 1.0);
        int tint = debt ? DEBT : MANA;
        // The dark frame extends one pixel beyond the bar on every side.
        context.fill(left - 1, top - 1, right + 1, bottom + 1, 0xA0101018);
        // The fill width scales with the fraction; the tint is forced fully opaque.
        context.fill(left, top, left + Math.round((right - left) * fraction), bottom, 0xFF000000 | tint);
        HudBarFx.render(context, left, right, top, bottom, fraction, tint, debt, mana.infinite(),
                mana.regenPerSecond() <= 0.0 && !mana.infinite());
        // An infinite pool shows the infinity sign instead of numbers.
        String amount = mana.infinite() ? "\u221E"
                : Math.round(mana.currentMana()) + " / " + Math.round(mana.maxMana());
        context.drawString(client.font, amount, left, top - 10, debt ? DEBT : 0xFFFFFF);

        // The spell line sits 4 px below the bar, and the badges 8 px to its right, centred on its
        // height.
        spell(context, client, mana, left, bottom + 4);
        badges(context, right + 8, (top + bottom) / 2, scale);
    }

    /** The readied spell's name with its emblem, or the release of the last one. */
    private static void spell(GuiGraphics context, Minecraft client, ManaSyncS2CPayload mana, int x, int y) {
        PreparedSpellS2CPayload held = ClientPreparedSpell.get();
        RuneDefinition rune = ClientPreparedSpell.rune();
        // Without both a rune and a form, the absent state is drawn instead.
        if (rune == null || held.form() == null) {
            HudSpellFx.absent(context);
            return;
        }
        ManipulationTier tier = held.lockedTier() != null ? held.lockedTier()
                : ClientManaState.thresholds().tierFor(held.committedMana());
        int rgb = rune.color(tier);
        Component name = rune.displayName();
        int width = client.font.width(name);
        // Derived from rune, form, committed mana and recast chain, so it changes whenever any of
        // them changes.
        long identity = HudSpellFx.identity(rune, held.form(), held.committedMana(), held.recastChain());
        HudSpellFx.behind(context, x, y, width, rune, rgb, identity, held.queuedCount());
        context.drawString(client.font, name, x, y, rgb);
        // Casting it would spend more than the pool holds.
        boolean overdraw = !mana.infinite() && held.committedMana() > mana.currentMana();
        HudSpellFx.over(context, x, y, width, rune, tier, rgb, overdraw, held.recastChain(), held.queuedCount());
    }

    /** A badge per whole rune known; the held spell's family glows, a bound family is dim. */
    private static void badges(GuiGraphics context, int x, int cy, float scale) {
        // Badge diameter is at least 6 px; each badge advances x by its diameter plus 4.
        int diameter = Math.max(6, Math.round(BADGE * scale));
        RuneDefinition held = ClientPreparedSpell.rune();
        for (RuneDefinition rune : ClientBindingManager.choices()) {
            int cx = x + diameter / 2;
            float alpha = ClientRuneKnowledge.isBound(rune) ? 0.35F : 1.0F;
            // Badges sharing the held spell's manipulation glow at full energy; the others stay at
            // 0.2.
            float energy = held != null && held.manipulation() == rune.manipulation() ? 1.0F : 0.2F;
            HudCircleFx.badgeBehind(context, cx, cy, diameter, rune.color(), alpha, energy);
            HudCircleFx.badgeOver(context, cx, cy, diameter, rune.color(), alpha, energy, rune.id().hashCode());
            x += diameter + 4;
        }
    }
}
