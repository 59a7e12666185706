package dev.solbevan.mo_mana.client.screen;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** The magic circle textures: one is picked per seed, for casting circles, rune spells and the screens. */
public final class MagicCircleRenderer {
    private static final ResourceLocation[] CIRCLES = new ResourceLocation[4];

    static {
        for (int i = 0; i < CIRCLES.length; i++) {
            CIRCLES[i] = MoMana.id("textures/gui/magic_circle_" + i + ".png");
        }
    }

    private MagicCircleRenderer() {
    }

    public static ResourceLocation pick(long seed) {
        return CIRCLES[Math.floorMod(seed, CIRCLES.length)];
    }

    /** A screen backdrop: the seed's circle, {@code size} across, centred on the point. */
    static void draw(GuiGraphics graphics, int cx, int cy, int size, long seed) {
        graphics.blit(pick(seed), cx - size / 2, cy - size / 2, 0.0F, 0.0F, size, size, size, size);
    }
}
