/*
 * Draws the centre-screen gesture overlay and turns pen lifts and the compose key into casting,
 * ordering and binding choices. Each frame, render stores the screen centre and cell size in
 * static fields, then draws either the composition (traced strokes with guide glyphs, or the mana
 * spiral) or the order/binding picker. penLifted, commitMana and the recognition effects read that
 * stored geometry to map cursor cell space to screen pixels, so they rely on an earlier render.
 * Cursor coordinates are in cell units about the centre, with y growing downward. Recognition
 * joins the strokes, resamples and normalises them, then keeps the candidate glyph with the
 * smallest mean point distance below TOLERANCE.
 */
package dev.solbevan.mo_mana.client.hud;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.casting.ActiveCast;
import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.client.ClientBindingManager;
import dev.solbevan.mo_mana.client.ClientCastingManager;
import dev.solbevan.mo_mana.client.ClientManaState;
import dev.solbevan.mo_mana.client.ClientOrderManager;
import dev.solbevan.mo_mana.client.ClientRuneKnowledge;
import dev.solbevan.mo_mana.client.DrawingCursor;
import dev.solbevan.mo_mana.client.fx.HudCircleFx;
import dev.solbevan.mo_mana.client.fx.OverlayFx;
import dev.solbevan.mo_mana.client.fx.RuneGlyphFx;
import dev.solbevan.mo_mana.client.fx.SpiralMeterFx;
import dev.solbevan.mo_mana.entity.SummonCommand;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.form.SpellFormRegistry;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.ManaSyncS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.RunePattern;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;
import dev.solbevan.mo_mana.rune.RunePoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * The gesture overlay at the centre of the screen, for composing, ordering and binding.
 *
 * <ul>
 * <li>Composing: the rune glyph is traced with the {@link DrawingCursor} (the glyphs of usable runes
 * are shown as guides), then the mana is chosen on a spiral by raising the view and clicking, then
 * the form glyph is traced. The compose key commits the mana, recasts when nothing is drawn yet and
 * recasting is known, and otherwise cancels.</li>
 * <li>Ordering and binding: the choices sit round a circle; the cursor points at one and a click
 * takes it.</li>
 * </ul>
 * A short message ({@link #say}) shows beneath the circle whether or not a gesture is open.
 */
public final class CastingOverlay {
    /**
     * Colour used while no rune is claimed, for the picker, and as the form-guide colour without a
     * cast.
     */
    private static final int NEUTRAL = 0x8899FF;
    /**
     * Point count every path is resampled to; recognise compares both paths index by index over
     * exactly this many points.
     */
    private static final int SAMPLES = 32;
    /** Greatest mean distance, in normalised glyph space, that still counts as the glyph. */
    private static final double TOLERANCE = 0.18;
    /**
     * How long a said message stays; its band fades linearly over this span.
     */
    private static final long MESSAGE_MS = 2500L;
    /**
     * How long the confirmation of a recognised glyph is replayed at the centre.
     */
    private static final long TAKEN_MS = 900L;
    /**
     * Turns the mana coil makes from its inner to its outer radius; coil position 0..1 covers
     * TURNS full circles.
     */
    private static final int TURNS = 3;

    /**
     * Last text passed to say; null until then and after reset.
     */
    @Nullable
    private static Component message;
    /**
     * Time of the last say, in the same millisecond clock render reads.
     */
    private static long messageAt;
    /** When the open gesture was first drawn, or -1. */
    private static long openedAt = -1L;
    /**
     * The recognised glyph in glyph space, set by taken and replayed by composition until TAKEN_MS
     * has passed.
     */
    @Nullable
    private static List<RunePoint> takenGlyph;
    /**
     * Colour the taken glyph is replayed in; takenAt below starts its replay timer.
     */
    private static int takenRgb;
    private static long takenAt;

    // The geometry of the last frame, so events between frames map cell space to the screen.
    private static float centreX;
    /**
     * Paired with centreX; both are overwritten at the start of every render.
     */
    private static float centreY;
    /**
     * Pixels per cursor unit; 64 only until the first render sets it to 30% of the smaller GUI
     * side.
     */
    private static float cell = 64.0F;

    private CastingOverlay() {
    }

    /**
     * True while any of the three managers has a gesture open; render uses this to choose what to
     * draw and to restart openedAt.
     */
    public static boolean hasActiveGesture() {
        return ClientCastingManager.isComposing() || ClientOrderManager.isOrdering() || ClientBindingManager.isBinding();
    }

    /** Drops every gesture locally, without telling the server. */
    public static void reset() {
        // Unlike cancel, this also clears running effects, the spiral meter, the message and the
        // taken glyph.
        ClientCastingManager.reset();
        ClientOrderManager.reset();
        ClientBindingManager.reset();
        DrawingCursor.reset();
        OverlayFx.clear();
        SpiralMeterFx.reset();
        message = null;
        takenGlyph = null;
        openedAt = -1L;
    }

    /** Ends the open gesture; a composition is cancelled on the server too. */
    public static void cancel() {
        // Only a composition has server state to cancel; order and binding are reset locally.
        if (ClientCastingManager.isComposing()) {
            ClientCastingManager.cancelComposition();
        }
        ClientOrderManager.reset();
        ClientBindingManager.reset();
        DrawingCursor.reset();
    }

    /** The compose key pressed while composing. */
    public static void handleComposeKey() {
        // Three outcomes: mana is committed in the mana stage, a recast replaces the composition
        // when no strokes are drawn yet in the manipulation stage, and any other state cancels.
        CastStage stage = ClientCastingManager.stage();
        if (stage == CastStage.SELECTING_MANA) {
            commitMana();
        } else if (stage == CastStage.DRAWING_MANIPULATION && DrawingCursor.strokes().isEmpty()
                && ClientRuneKnowledge.canRecast()) {
            // Captured before the composition is cancelled, so the recast is sent with the mode
            // the composition had.
            boolean queueing = ClientCastingManager.isQueueing();
            ClientCastingManager.cancelComposition();
            ClientCastingManager.recastSpell(queueing);
            DrawingCursor.reset();
        } else {
            cancel();
        }
    }

    /**
     * A new message replaces any shown one and restarts its fade timer.
     */
    public static void say(Component text) {
        message = text;
        messageAt = Util.getMillis();
    }

    /** The pen came up: the drawing is read, or the pointed choice taken. */
    public static void penLifted() {
        // A composition takes priority. Otherwise the command picker is used only in its
        // SELECTING_COMMAND stage, and the binding picker only when no order stage matched.
        if (ClientCastingManager.isComposing()) {
            ActiveCast cast = ClientCastingManager.activeCast();
            switch (ClientCastingManager.stage()) {
                case DRAWING_MANIPULATION -> {
                    // LinkedHashMap keeps the usable order; recognise replaces the best only on a
                    // strictly smaller distance, so on a tie the earlier rune wins.
                    Map<RuneDefinition, List<RunePoint>> runes = new LinkedHashMap<>();
                    for (RuneDefinition rune : ClientRuneKnowledge.usable()) {
                        runes.put(rune, rune.activePattern().points());
                    }
                    RuneDefinition rune = recognise(runes);
                    if (rune != null) {
                        // taken runs before the strokes are cleared at the end of this method,
                        // because its effect is built from them.
                        taken(runes.get(rune), rune.color(), rune);
                        ClientCastingManager.selectRune(rune);
                    }
                }
                case DRAWING_FORM -> {
                    Map<SpellForm, List<RunePoint>> forms = formGlyphs();
                    SpellForm form = recognise(forms);
                    if (form != null && cast != null) {
                        // The form glyph is confirmed in the colour of the cast's rune at its
                        // current tier, not a colour of its own.
                        taken(forms.get(form), colourOf(cast), cast.rune());
                        ClientCastingManager.selectForm(form);
                    }
                }
                // In the mana stage, lifting the pen commits mana as the compose key does.
                case SELECTING_MANA -> commitMana();
                default -> {
                }
            }
        } else if (ClientOrderManager.stage() == ClientOrderManager.Stage.SELECTING_COMMAND) {
            // Choices are indexed in SummonCommand declaration order, the same order picker lays
            // them round the circle.
            int picked = pointed(SummonCommand.values().length);
            if (picked >= 0) {
                ClientOrderManager.choose(SummonCommand.values()[picked]);
            }
        } else if (ClientBindingManager.isBinding()) {
            List<RuneDefinition> choices = ClientBindingManager.choices();
            int picked = pointed(choices.size());
            if (picked >= 0) {
                ClientBindingManager.choose(choices.get(picked));
            }
        }
        // Strokes are cleared after every lift, recognised or not, so the next trace starts empty.
        DrawingCursor.clearStrokes();
    }

    // -- drawing -------------------------------------------------------------------------------

    public static void render(GuiGraphics context) {
        Minecraft client = Minecraft.getInstance();
        long now = Util.getMillis();
        centreX = context.guiWidth() / 2.0F;
        centreY = context.guiHeight() / 2.0F;
        // For example, a 480×270 GUI gives cell 81 and diameter round(129.6) = 130.
        cell = Math.min(context.guiWidth(), context.guiHeight()) * 0.3F;
        int cx = Math.round(centreX);
        int cy = Math.round(centreY);
        int diameter = Math.round(cell * 1.6F);

        if (hasActiveGesture()) {
            // Age counts from the first frame a gesture shows and drives the circle animation; it
            // restarts after every frame with no gesture.
            if (openedAt < 0L) {
                openedAt = now;
            }
            float age = (now - openedAt) / 1000.0F;
            if (ClientCastingManager.isComposing()) {
                composition(context, client, cx, cy, diameter, age, now);
            } else {
                picker(context, client, cx, cy, diameter, age);
            }
        } else {
            openedAt = -1L;
        }
        // Runs even with no gesture open, so committed, taken and refused effects finish after the
        // gesture closes.
        OverlayFx.render(context);

        // The message sits 14 px below the circle. At 1250 ms of 2500 the fade is 0.5, which gives
        // a band alpha of 0.3.
        if (message != null && now - messageAt < MESSAGE_MS) {
            int y = cy + diameter / 2 + 14;
            float fade = 1.0F - (now - messageAt) / (float) MESSAGE_MS;
            OverlayFx.band(context, centreX, y, client.font.width(message), 0x202030, 0.6F * fade);
            context.drawCenteredString(client.font, message, cx, y, 0xFFFFFF);
        }
    }

    private static void composition(GuiGraphics context, Minecraft client, int cx, int cy, int diameter,
                                    float age, long now) {
        ActiveCast cast = ClientCastingManager.activeCast();
        CastStage stage = ClientCastingManager.stage();
        // The overlay colour follows the rune's tier for the mana selected so far.
        int colour = cast == null ? NEUTRAL : colourOf(cast);
        boolean claimed = cast != null && cast.rune() != null;
        HudCircleFx.behind(context, cx, cy, diameter, colour, 1.0F, age, claimed);
        title(context, client, Component.translatable("overlay.mo_mana." + stage.name().toLowerCase(Locale.ROOT)),
                cx, cy - diameter / 2 - 14, colour);

        // The spiral shows only once a rune is claimed; in the other stages only the drawing
        // branch below can apply.
        if (stage == CastStage.SELECTING_MANA && cast != null && cast.rune() != null) {
            mana(context, client, cast.rune(), cx, cy, diameter);
        } else if (stage.isDrawing()) {
            guides(context, stage, cx, cy + diameter / 2 + 30);
            OverlayFx.ink(context, toScreen(DrawingCursor.strokes()), colour, DrawingCursor.isDown());
            // hold runs from 0 to 1 over TAKEN_MS. At least two points are needed, because the
            // last point marks the glyph's end.
            if (takenGlyph != null && now - takenAt < TAKEN_MS && takenGlyph.size() >= 2) {
                double hold = (now - takenAt) / (double) TAKEN_MS;
                RuneGlyphFx.under(context, takenGlyph, cx, cy, Math.round(cell), takenRgb, 1.0, hold);
                RunePoint end = takenGlyph.get(takenGlyph.size() - 1);
                // Glyph coordinates are treated as cell units, so the end point is placed with the
                // same mapping as the pen.
                RuneGlyphFx.over(context, screenX(end.x()), screenY(end.y()), Math.round(cell), takenRgb, 1.0, hold);
            }
            float penX = screenX(DrawingCursor.x());
            float penY = screenY(DrawingCursor.y());
            OverlayFx.pen(context, penX, penY, DrawingCursor.isDown(), colour);
            if (DrawingCursor.isDown()) {
                // Marks the pen tip while it is down.
                RuneGlyphFx.over(context, penX, penY, 12, colour, 0.0, 0.0);
            }
        }
        // A session id of 0 stands in when no cast is open.
        HudCircleFx.over(context, cx, cy, diameter, colour, 1.0F, age, claimed, cast == null ? 0L : cast.sessionId());
    }

    /** The glyphs that can be traced now, in a row; whole runes not yet known are sealed slots. */
    private static void guides(GuiGraphics context, CastStage stage, int cx, int y) {
        // Sealed counts terminal runes whose family is not known, drawn after the traceable glyphs
        // as locked slots.
        List<List<RunePoint>> glyphs = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        int sealed = 0;
        if (stage == CastStage.DRAWING_MANIPULATION) {
            for (RuneDefinition rune : ClientRuneKnowledge.usable()) {
                glyphs.add(rune.activePattern().points());
                colours.add(rune.color());
            }
            for (RuneDefinition rune : RuneDefinitionRegistry.terminals()) {
                sealed += ClientRuneKnowledge.knowsFamily(rune) ? 0 : 1;
            }
        } else {
            ActiveCast cast = ClientCastingManager.activeCast();
            // In the form stage every form glyph is a guide, each in the cast colour.
            for (List<RunePoint> glyph : formGlyphs().values()) {
                glyphs.add(glyph);
                colours.add(cast == null ? NEUTRAL : colourOf(cast));
            }
        }
        int slot = 22;
        // Centres the row on cx. For example, 3 glyphs and 2 sealed give 5 slots starting at cx −
        // 4×22/2 = cx − 44, so the last slot sits at cx + 44.
        int x = cx - (glyphs.size() + sealed - 1) * slot / 2;
        for (int i = 0; i < glyphs.size(); i++, x += slot) {
            RuneGlyphFx.under(context, glyphs.get(i), x, y, 16, colours.get(i), 1.0, 1.0);
        }
        for (int i = 0; i < sealed; i++, x += slot) {
            RuneGlyphFx.locked(context, x, y);
        }
    }

    /** The mana spiral: raise the view to commit more; past the pool's mana it runs into debt. */
    private static void mana(GuiGraphics context, Minecraft client, RuneDefinition rune, int cx, int cy, int diameter) {
        ManaSyncS2CPayload pool = ClientManaState.get();
        TierThresholds thresholds = ClientManaState.thresholds();
        double full = full(pool);
        double charge = charge();
        // bank is the share of the spiral covered by current mana; an infinite pool covers all of
        // it.
        double bank = pool.infinite() ? 1.0 : Mth.clamp(pool.currentMana() / full, 0.0, 1.0);
        boolean overdrawn = charge > bank;
        // pressure is how far into the debt section the charge reaches, from 0 to 1. For example,
        // max 100 and debt 50 give full 150; current 100 gives bank 0.667, and charge 0.8 gives
        // pressure (0.8 − 0.667) / 0.333 ≈ 0.4.
        double pressure = overdrawn && bank < 1.0 ? (charge - bank) / (1.0 - bank) : 0.0;
        ManipulationTier[] tiers = ManipulationTier.values();
        // Tier thresholds as shares of the spiral, so the gates land where the charge crosses each
        // tier.
        double[] gates = {thresholds.tierOne() / full, thresholds.tierTwo() / full, thresholds.tierThree() / full};
        int[] gateColours = new int[tiers.length];
        for (int i = 0; i < tiers.length; i++) {
            gateColours[i] = rune.color(tiers[i]);
        }
        // The tier is chosen from the absolute amount, charge × full, as commitMana does.
        ManipulationTier tier = thresholds.tierFor(charge * full);
        int wash = rune.color(tier);
        float inner = diameter * 0.08F;
        float outer = diameter * 0.42F;
        // Maps coil position 0..1 to points starting at the top (−π/2) and turning TURNS times
        // while the radius grows linearly from 8% to 42% of the diameter.
        SpiralMeterFx.Coil coil = new SpiralMeterFx.Coil() {
            @Override
            public float x(double position) {
                return cx + (float) Math.cos(angle(position)) * radius(position);
            }

            @Override
            public float y(double position) {
                return cy + (float) Math.sin(angle(position)) * radius(position);
            }

            @Override
            public float fade(double position) {
                // Fades from 0.4 at the start up to full at position 0.3.
                return (float) Mth.clamp(0.4 + position * 2.0, 0.0, 1.0);
            }

            private double angle(double position) {
                return position * TURNS * Math.PI * 2.0 - Math.PI / 2.0;
            }

            private float radius(double position) {
                return inner + (outer - inner) * (float) position;
            }
        };
        SpiralMeterFx.under(context, coil, TURNS, charge, bank, wash, overdrawn, pressure);
        SpiralMeterFx.over(context, coil, charge, bank, gates, gateColours, wash, overdrawn, pressure);
        // Shows the rounded amount that commitMana would send, with the tier numeral.
        Component amount = Component.literal(Math.round(charge * full) + " " + tier.numeral());
        title(context, client, amount, cx, cy + diameter / 2 + 4, overdrawn ? 0xFF5040 : wash);
    }

    /** The order or binding choices round the circle, the pointed one marked. */
    private static void picker(GuiGraphics context, Minecraft client, int cx, int cy, int diameter, float age) {
        // The focus stage shows only its title and no choices.
        if (ClientOrderManager.stage() == ClientOrderManager.Stage.SELECTING_FOCUS) {
            title(context, client, Component.translatable("overlay.mo_mana.select_focus"), cx, cy + diameter / 2, NEUTRAL);
            return;
        }
        boolean binding = ClientBindingManager.isBinding();
        List<Component> labels = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        // Empty when ordering; runes.get(i) below is reached only when binding.
        List<RuneDefinition> runes = binding ? ClientBindingManager.choices() : List.of();
        if (binding) {
            for (RuneDefinition rune : runes) {
                labels.add(rune.displayName());
                colours.add(rune.color());
            }
        } else {
            for (SummonCommand command : SummonCommand.values()) {
                labels.add(command.displayName());
                colours.add(NEUTRAL);
            }
        }
        HudCircleFx.behind(context, cx, cy, diameter, NEUTRAL, 1.0F, age, false);
        title(context, client, Component.translatable(binding ? "overlay.mo_mana.bind" : "overlay.mo_mana.order"),
                cx, cy - diameter / 2 - 14, NEUTRAL);
        int pointed = pointed(labels.size());
        for (int i = 0; i < labels.size(); i++) {
            // Choice i sits at i/n of a turn from the top, moving clockwise because screen y grows
            // downward. The ring at 0.62 of the diameter lies outside the circle's 0.5.
            double angle = i * Math.PI * 2.0 / labels.size() - Math.PI / 2.0;
            int x = cx + Math.round((float) Math.cos(angle) * diameter * 0.62F);
            int y = cy + Math.round((float) Math.sin(angle) * diameter * 0.62F);
            if (binding && ClientRuneKnowledge.isBound(runes.get(i))) {
                RuneGlyphFx.locked(context, x, y - 8);
            }
            if (i == pointed) {
                RuneGlyphFx.pip(context, x, y - 8, colours.get(i));
            }
            context.drawCenteredString(client.font, labels.get(i), x, y, i == pointed ? 0xFFFFFF : 0xA0A0B0);
        }
        OverlayFx.pen(context, screenX(DrawingCursor.x()), screenY(DrawingCursor.y()), DrawingCursor.isDown(), NEUTRAL);
        // The choice count fills the slot that carries the session id during composition.
        HudCircleFx.over(context, cx, cy, diameter, NEUTRAL, 1.0F, age, false, labels.size());
    }

    private static void title(GuiGraphics context, Minecraft client, Component text, int cx, int y, int rgb) {
        // The band takes the tint; the text is always white.
        OverlayFx.band(context, cx, y, client.font.width(text), rgb, 0.35F);
        context.drawCenteredString(client.font, text, cx, y, 0xFFFFFF);
    }

    // -- choices ------------------------------------------------------------------------------

    /** Commits the mana the spiral shows. */
    private static void commitMana() {
        // Does nothing until a rune is claimed, since the tier colour and the commit both need
        // one.
        ActiveCast cast = ClientCastingManager.activeCast();
        if (cast == null || cast.rune() == null) {
            return;
        }
        ManaSyncS2CPayload pool = ClientManaState.get();
        double charge = charge();
        // For example, charge 0.5 with full 150 commits 75.
        double amount = charge * full(pool);
        // Only a finite pool can be overdrawn.
        boolean overdrawn = !pool.infinite() && amount > pool.currentMana();
        OverlayFx.committed(centreX, centreY, cell * 0.8F, cast.rune().color(ClientManaState.thresholds().tierFor(amount)),
                overdrawn);
        ClientCastingManager.commitMana(amount);
    }

    /** The share of the spiral chosen: the cursor raised from the cell's bottom to its top. */
    private static double charge() {
        // y = 0.5 (bottom of the cell) gives 0, the centre gives 0.5, and y = −0.5 (top) gives 1;
        // values beyond these clamp.
        return Mth.clamp(0.5 - DrawingCursor.y(), 0.0, 1.0);
    }

    /** The most mana the spiral offers: the pool and all the debt it may run into. */
    private static double full(ManaSyncS2CPayload pool) {
        // Floored at 1 so the divisions by it in mana never divide by zero; an infinite pool adds
        // no debt.
        return Math.max(1.0, pool.maxMana() + (pool.infinite() ? 0.0 : pool.maxManaDebt()));
    }

    /** Which of {@code count} choices round the circle the cursor points at, or -1 near the centre. */
    private static int pointed(int count) {
        float x = DrawingCursor.x();
        float y = DrawingCursor.y();
        // A dead zone of radius 0.15 cell round the centre points at nothing.
        if (count <= 0 || x * x + y * y < 0.15F * 0.15F) {
            return -1;
        }
        double angle = Math.atan2(y, x) + Math.PI / 2.0;
        // Inverts picker's layout by rounding to the nearest sector. With 4 choices, the cursor at
        // the right gives atan2 0, which plus π/2 and divided by π/2 is 1, so index 1. Angles just
        // past the top-left give −1, which floorMod wraps to 3.
        return Math.floorMod((int) Math.round(angle / (Math.PI * 2.0 / count)), count);
    }

    private static int colourOf(ActiveCast cast) {
        RuneDefinition rune = cast.rune();
        // Uses the tier the cast's selected mana reaches, so the colour changes as mana is chosen.
        return rune == null ? NEUTRAL : rune.color(ClientManaState.thresholds().tierFor(cast.selectedMana()));
    }

    /** The drawable forms by their glyphs ({@code mo_mana:form/<form>}). */
    private static Map<SpellForm, List<RunePoint>> formGlyphs() {
        // Forms with no registered glyph are left out and cannot be traced. The order follows
        // SpellFormRegistry.all.
        Map<SpellForm, List<RunePoint>> out = new LinkedHashMap<>();
        for (SpellForm form : SpellFormRegistry.all()) {
            RunePattern glyph = RunePatternRegistry.get(MoMana.id("form/" + form.id().getPath()));
            if (glyph != null) {
                out.put(form, glyph.points());
            }
        }
        return out;
    }

    private static void taken(List<RunePoint> glyph, int rgb, @Nullable RuneDefinition rune) {
        // The effect is built from the current strokes, so this must run before they are cleared.
        OverlayFx.taken(toScreen(DrawingCursor.strokes()), centreX, centreY, cell * 0.8F, rgb, rune);
        takenGlyph = glyph;
        takenRgb = rgb;
        takenAt = Util.getMillis();
    }

    /**
     * The candidate whose glyph is nearest the drawing, or null (with the refusal shown) when none
     * is near enough. The strokes are joined into one path; both paths are resampled, centred and
     * scaled to the same size before their points are compared in order.
     */
    @Nullable
    private static <T> T recognise(Map<T, List<RunePoint>> candidates) {
        // Joining strokes also counts the jump from one stroke's end to the next stroke's start as
        // path length, so stroke order matters.
        List<RunePoint> drawn = new ArrayList<>();
        DrawingCursor.strokes().forEach(drawn::addAll);
        // Null when the drawing has no length, such as no strokes or a single tap; then no
        // candidate is tried.
        List<RunePoint> path = normalise(resample(drawn));
        T best = null;
        // Starting at TOLERANCE means a candidate is accepted only with a mean distance strictly
        // below it.
        double bestDistance = TOLERANCE;
        if (path != null) {
            for (Map.Entry<T, List<RunePoint>> entry : candidates.entrySet()) {
                List<RunePoint> glyph = normalise(resample(entry.getValue()));
                if (glyph == null) {
                    continue;
                }
                double sum = 0.0;
                for (int i = 0; i < SAMPLES; i++) {
                    sum += Math.hypot(path.get(i).x() - glyph.get(i).x(), path.get(i).y() - glyph.get(i).y());
                }
                if (sum / SAMPLES < bestDistance) {
                    bestDistance = sum / SAMPLES;
                    best = entry.getKey();
                }
            }
        }
        // Refusal is shown only when something was drawn.
        if (best == null && !drawn.isEmpty()) {
            OverlayFx.refused(toScreen(DrawingCursor.strokes()), centreX, centreY, cell * 0.8F);
        }
        return best;
    }

    /** SAMPLES points evenly spaced along the path, or null for a path with no length. */
    @Nullable
    private static List<RunePoint> resample(List<RunePoint> points) {
        double length = 0.0;
        for (int i = 1; i < points.size(); i++) {
            length += distance(points.get(i - 1), points.get(i));
        }
        // Lists with fewer than two points have length 0 and return here, so the segment indexing
        // below always has a segment.
        if (length < 1.0E-6) {
            return null;
        }
        List<RunePoint> out = new ArrayList<>(SAMPLES);
        // SAMPLES − 1 steps put the first sample at the start and the last at the end. For
        // example, a 31-long line gives step 1 and samples at distances 0, 1, …, 31.
        double step = length / (SAMPLES - 1);
        double walked = 0.0;
        int segment = 1;
        for (int i = 0; i < SAMPLES; i++) {
            double target = i * step;
            // Advances to the segment holding the target but never past the last one, so rounding
            // near the end stays on the final segment.
            while (segment < points.size() - 1 && walked + distance(points.get(segment - 1), points.get(segment)) < target) {
                walked += distance(points.get(segment - 1), points.get(segment));
                segment++;
            }
            double span = distance(points.get(segment - 1), points.get(segment));
            // The fraction is capped at 1, and a zero-length segment gives 0 instead of dividing
            // by zero.
            out.add(points.get(segment - 1).lerp(points.get(segment), span < 1.0E-9 ? 0.0 : Math.min(1.0, (target - walked) / span)));
        }
        return out;
    }

    /** Centred on its mean and scaled so its larger side spans 1. */
    @Nullable
    private static List<RunePoint> normalise(@Nullable List<RunePoint> points) {
        if (points == null) {
            return null;
        }
        double mx = 0.0, my = 0.0;
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (RunePoint p : points) {
            mx += p.x() / points.size();
            my += p.y() / points.size();
            minX = Math.min(minX, p.x());
            maxX = Math.max(maxX, p.x());
            minY = Math.min(minY, p.y());
            maxY = Math.max(maxY, p.y());
        }
        // The larger extent is used for both axes, so the aspect ratio is kept. For example, a 2×1
        // shape becomes 1×0.5. The 1.0E-6 floor avoids dividing by zero.
        double size = Math.max(1.0E-6, Math.max(maxX - minX, maxY - minY));
        List<RunePoint> out = new ArrayList<>(points.size());
        for (RunePoint p : points) {
            // Centred on the mean of the points, not on the bounding box.
            out.add(new RunePoint((p.x() - mx) / size, (p.y() - my) / size));
        }
        return out;
    }

    private static double distance(RunePoint a, RunePoint b) {
        return Math.hypot(a.x() - b.x(), a.y() - b.y());
    }

    private static List<List<RunePoint>> toScreen(List<List<RunePoint>> strokes) {
        // Builds new lists, leaving the cursor's strokes untouched.
        List<List<RunePoint>> out = new ArrayList<>(strokes.size());
        for (List<RunePoint> stroke : strokes) {
            List<RunePoint> mapped = new ArrayList<>(stroke.size());
            for (RunePoint p : stroke) {
                mapped.add(new RunePoint(screenX(p.x()), screenY(p.y())));
            }
            out.add(mapped);
        }
        return out;
    }

    private static float screenX(double x) {
        // Uses the last frame's geometry. For example, cell 81 and centreX 240 map x −0.5 to
        // 199.5.
        return centreX + (float) x * cell;
    }

    private static float screenY(double y) {
        return centreY + (float) y * cell;
    }
}
