package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.MoteRecipe;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The look of one mana family's casting: the world {@link FxStyle} (colours, debris, accent, wisp), whether the core
 * tears a rift, the core's sprite layers, the motes gathered while charging and thrown on release, and the release
 * sprite.
 */
public record CastFxStyle(FxStyle fx, boolean rift, List<CoreLayer> core, List<MoteRecipe> charge,
                          List<MoteRecipe> burst, @Nullable FxSprite releaseSprite, int releaseTint) {

    /** One sprite layer of the core on the palm; a cycle of 0 holds the first frame. */
    public record CoreLayer(FxBlend blend, FxSprite sprite, float size, float spinPerTick, int cycleTicks, int tint,
                            float alpha) {
    }

    public int glow() {
        return fx.glow();
    }

    public int hot() {
        return fx.hot();
    }

    public MoteRecipe debris() {
        return fx.debris();
    }

    public MoteRecipe wisp() {
        return fx.wisp();
    }

    public MoteRecipe accent() {
        return fx.accent();
    }

    /** A colour of the same brightness turned red: the look of a catastrophe. */
    public static int red(int rgb) {
        int hi = Math.max(rgb >> 16 & 0xFF, Math.max(rgb >> 8 & 0xFF, rgb & 0xFF));
        int lo = Math.min(rgb >> 16 & 0xFF, Math.min(rgb >> 8 & 0xFF, rgb & 0xFF)) / 4;
        return hi << 16 | lo << 8 | lo;
    }

    /** This style with every colour turned {@link #red}. */
    CastFxStyle catastrophic() {
        FxStyle red = new FxStyle(red(fx.glow()), red(fx.hot()), red(fx.debris()), red(fx.accent()), red(fx.wisp()));
        return new CastFxStyle(red, rift,
                core.stream().map(l -> new CoreLayer(l.blend(), l.sprite(), l.size(), l.spinPerTick(), l.cycleTicks(),
                        red(l.tint()), l.alpha())).toList(),
                charge.stream().map(CastFxStyle::red).toList(), burst.stream().map(CastFxStyle::red).toList(),
                releaseSprite, red(releaseTint));
    }

    private static MoteRecipe red(MoteRecipe recipe) {
        return recipe.tinted(red(recipe.tint()));
    }
}
