/*
 * Builds one fixed CastFxStyle per mana family when the class loads and looks styles up by the
 * manipulation id's path; a null or unlisted family gets the PROJECT look. Each family passes two
 * colours, its sprites and three thrown motes to style(), which derives the shared charge motes,
 * the two core layers and the release burst. mote() supplies the burst motion that every thrown
 * mote shares. A caller can ask for a red catastrophe variant of any style.
 */
package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxShapes;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** The casting look of each mana family, by the manipulation's id path; anything else looks like raw mana. */
public final class CastFxStyles {
    private CastFxStyles() {
    }

    /**
     * These are flipbook sprites with frame counts. More than one frame turns on flipping in
     * mote() and in the gather mote built by style().
     */
    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);
    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);
    private static final FxSprite SPELL = FxSprite.particleRun("spell", 8);
    private static final FxSprite SWEEP = FxSprite.particleRun("sweep", 8);
    private static final FxSprite SPLASH = FxSprite.particleRun("splash", 4);
    private static final FxSprite FLAME = FxSprite.particle("flame");
    private static final FxSprite LAVA = FxSprite.particle("lava");
    private static final FxSprite BUBBLE = FxSprite.particle("bubble");
    /**
     * Block textures used as sprites. ICE and STONE are passed as crumbs, which hold one picked
     * piece instead of playing frames.
     */
    private static final FxSprite FIRE = FxSprite.blocks("fire_0", "fire_1");
    private static final FxSprite ICE = FxSprite.blocks("packed_ice", "blue_ice");
    private static final FxSprite STONE = FxSprite.blocks("dripstone_block", "tuff");

    /**
     * Arguments in each family are, in order: glow, hot, rift, gathered mote sprite, core sprite,
     * release sprite, then the debris, accent and wisp motes.
     */
    private static final CastFxStyle IGNITE = style(0xFF6A2B, 0xFFE2A0, false, FLAME, FIRE, FLAME,
            mote(LAVA, FxBlend.EMISSIVE, 0xFFFFFF, 0.10F, 0.03F, false),
            mote(FLAME, FxBlend.EMISSIVE, 0xFFFFFF, 0.14F, -0.01F, false),
            FxShapes.SMOKE.tinted(0x4A3A30));
    private static final CastFxStyle EXTRACT = style(0x7FD8FF, 0xE8FAFF, false, GLITTER, SPARK, GLITTER,
            mote(ICE, FxBlend.LIT, 0xFFFFFF, 0.08F, 0.04F, true),
            mote(GLITTER, FxBlend.EMISSIVE, 0xE8FAFF, 0.10F, 0F, false),
            mote(GLITTER, FxBlend.EMISSIVE, 0xCFEFFF, 0.06F, 0.002F, false));
    /**
     * DESTABILIZE is the only family with rift set, and its accent is a GLOW mote with no sprite.
     */
    private static final CastFxStyle DESTABILIZE = style(0xA070FF, 0xE6D0FF, true, SPARK, SPELL, SPARK,
            mote(SPARK, FxBlend.EMISSIVE, 0xE6D0FF, 0.12F, 0F, false),
            mote(null, FxBlend.GLOW, 0xC8A2FF, 0.10F, 0F, false),
            mote(SPARK, FxBlend.EMISSIVE, 0xC8A2FF, 0.07F, -0.002F, false));
    private static final CastFxStyle LIQUEFY = style(0x3FA9F5, 0xC8ECFF, false, BUBBLE, SPLASH, SPLASH,
            mote(SPLASH, FxBlend.EMISSIVE, 0xCFEBFF, 0.14F, 0.04F, false),
            mote(BUBBLE, FxBlend.EMISSIVE, 0xFFFFFF, 0.08F, -0.005F, false),
            mote(BUBBLE, FxBlend.EMISSIVE, 0xC8ECFF, 0.06F, -0.003F, false));
    /**
     * CONDENSE passes no release sprite, so its releaseSprite is null, and both its accent and its
     * wisp are tinted smoke.
     */
    private static final CastFxStyle CONDENSE = style(0xD9A066, 0xFFE8C8, false, GLITTER, SPELL, null,
            mote(STONE, FxBlend.LIT, 0xFFFFFF, 0.08F, 0.04F, true),
            FxShapes.SMOKE.tinted(0xA8927A),
            FxShapes.SMOKE.tinted(0xC8B49A));
    private static final CastFxStyle MOBILIZE = style(0xD8F5E3, 0xE8FFF0, false, SWEEP, SWEEP, SWEEP,
            mote(SWEEP, FxBlend.EMISSIVE, 0xE8FFF0, 0.20F, 0F, false),
            mote(GLITTER, FxBlend.EMISSIVE, 0xFFFFFF, 0.08F, -0.002F, false),
            FxShapes.SMOKE.tinted(0xE8FFF0));
    private static final CastFxStyle PROJECT = style(0xE86AF0, 0xFFE0FF, false, GLITTER, SPELL, SPELL,
            mote(SPELL, FxBlend.EMISSIVE, 0xF7C8FA, 0.12F, 0.01F, false),
            mote(GLITTER, FxBlend.EMISSIVE, 0xFFFFFF, 0.09F, 0F, false),
            mote(SPELL, FxBlend.EMISSIVE, 0xF3A6F7, 0.08F, -0.002F, false));

    /** The style of a manipulation's family; null gives the raw mana look. */
    public static CastFxStyle of(@Nullable ManaManipulation manipulation) {
        // Lookup uses only the path, so ids with the same path in different namespaces share a
        // look.
        return named(manipulation == null ? null : manipulation.id().getPath());
    }

    public static CastFxStyle named(@Nullable String family) {
        // Null is mapped before the switch, because a switch on a null String throws; it then
        // falls to the default.
        return switch (family == null ? "" : family) {
            case "ignite" -> IGNITE;
            case "extract" -> EXTRACT;
            case "destabilize" -> DESTABILIZE;
            case "liquefy" -> LIQUEFY;
            case "condense" -> CONDENSE;
            case "mobilize" -> MOBILIZE;
            default -> PROJECT;
        };
    }

    public static CastFxStyle maybeCatastrophic(CastFxStyle style, boolean catastrophe) {
        // Builds a new red copy on each call; nothing is cached.
        return catastrophe ? style.catastrophic() : style;
    }

    /**
     * A family's style: motes of {@code mote} gather into the palm while a glow orbits it and wisps rise, the core
     * cycles {@code core}; the release throws the debris and accent.
     */
    private static CastFxStyle style(int glow, int hot, boolean rift, FxSprite mote, FxSprite core,
                                     @Nullable FxSprite release, MoteRecipe debris, MoteRecipe accent, MoteRecipe wisp) {
        // The family sprite gathers into the palm in the hot colour and flips when it has frames.
        // A glow with no sprite orbits, and the wisp is emitted again at half size, keeping its
        // sprite, blend, tint and flips.
        List<MoteRecipe> charge = List.of(
                new MoteRecipe(mote, FxBlend.EMISSIVE, Motion.GATHER, hot, 0.09F, 16, 1.2F, 0.25F, 0.1F, 0F, 0.5F,
                        mote.frameCount() > 1, false),
                new MoteRecipe(null, FxBlend.GLOW, Motion.ORBIT, glow, 0.07F, 24, 0.4F, 0.3F, 0F, 0F, 0.25F, false, false),
                new MoteRecipe(wisp.sprite(), wisp.blend(), Motion.EMIT, wisp.tint(), wisp.size() * 0.5F, 20, 0.3F, 0.03F,
                        0F, -0.002F, 0.1F, wisp.flips(), false));
        // Two layers spin in opposite directions (0.05 and -0.08 per tick): the family core tinted
        // glow, and a smaller GLITTER layer tinted hot that every family shares.
        List<CastFxStyle.CoreLayer> layers = List.of(
                new CastFxStyle.CoreLayer(FxBlend.EMISSIVE, core, 0.5F, 0.05F, 20, glow, 0.8F),
                new CastFxStyle.CoreLayer(FxBlend.EMISSIVE, GLITTER, 0.3F, -0.08F, 16, hot, 0.9F));
        // The release burst throws debris, then accent. The wisp appears only in the FxStyle and
        // the charge list, and the release sprite takes the hot tint.
        return new CastFxStyle(new FxStyle(glow, hot, debris, accent, wisp), rift, layers, charge,
                List.of(debris, accent), release, hot);
    }

    /** A thrown mote: ten to a burst; flipbooks play, crumbs hold a picked piece. */
    private static MoteRecipe mote(@Nullable FxSprite sprite, FxBlend blend, int tint, float size, float gravity,
                                   boolean crumb) {
        // A null sprite or a crumb never flips, whatever its frame count; for example SPARK (8
        // frames, not a crumb) flips, while STONE passed as a crumb does not.
        boolean flips = sprite != null && !crumb && sprite.frameCount() > 1;
        return new MoteRecipe(sprite, blend, Motion.BURST, tint, size, 20, 10F, 0.25F, 0.12F, gravity, 0.1F, flips, crumb);
    }
}
