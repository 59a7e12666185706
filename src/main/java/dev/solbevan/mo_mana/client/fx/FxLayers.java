package dev.solbevan.mo_mana.client.fx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_757;

/**
 * The additive render layers mo mana draws effects with.
 *
 * <ul>
 *   <li>{@link #GLOW} - an additive layer that draws no texture at all, just colour. A glow piece
 *   leans on that.
 *   <li>{@link #ADD_PARTICLE} / {@link #ADD_BLOCK} - a textured sprite drawn with additive blending.
 *   These are what {@link CastFxStyle.Blend#EMISSIVE} pieces ride.
 * </ul>
 */
final class FxLayers {

    /** Untextured, unlit, additive colour; no depth write. */
    static final class_1921 GLOW = new Layer(
            "mo_mana_fx_glow",
            class_290.field_1576,
            () -> RenderSystem.setShader(class_757::method_34540),
            () -> {});

    /** Additive sprite off the <strong>particle</strong> atlas. */
    static final class_1921 ADD_PARTICLE = textured(
            "mo_mana_fx_add_particle", FxSprite.Atlas.PARTICLE.texture());

    /** Same, but for a <strong>block</strong> atlas sprite. */
    static final class_1921 ADD_BLOCK = textured(
            "mo_mana_fx_add_block", FxSprite.Atlas.BLOCK.texture());

    private FxLayers() {}

    /**
     * Binds the atlas to texture slot 0. The clear runnable only undoes the light map step and
     * leaves the texture binding alone.
     */
    private static class_1921 textured(String name, class_2960 atlas) {
        return new Layer(name, class_290.field_1584, () -> {
            RenderSystem.setShader(class_757::method_34546);
            RenderSystem.setShaderTexture(0, atlas);
            // Light map texture on while the layer draws, off again when it clears
            class_310.method_1551().field_1773.method_22974().method_3316();
        }, () -> class_310.method_1551().field_1773.method_22974().method_3315());
    }

    /**
     * Wraps each layer's own setup and clear around one shared additive state. The own setup runs
     * first and the own clear runs last, so the shared state is set and restored between them.
     */
    private static final class Layer extends class_1921 {

        Layer(String name, class_293 format, Runnable setup, Runnable clear) {
            super(name, format, class_293.class_5596.field_27382, 4096, false, false,
                    () -> {
                        setup.run();
                        RenderSystem.enableBlend();
                        // Adds the source times its alpha onto what is already there. A 0.5 source
                        // at alpha 0.5 over a 0.4 pixel gives 0.65. Alpha 0 adds nothing, and draw
                        // order doesn't change the sum.
                        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
                        // Test against the world's depth but don't write it, so overlapping pieces just add together
                        RenderSystem.enableDepthTest();
                        RenderSystem.depthFunc(515);
                        RenderSystem.depthMask(false);
                        // Culling is off so a quad shows from both sides whatever its winding. The
                        // clear turns it back on.
                        RenderSystem.disableCull();
                    },
                    () -> {
                        // Undoes the setup in reverse order, and the depth function gets the same
                        // value the setup used.
                        RenderSystem.enableCull();
                        RenderSystem.depthMask(true);
                        RenderSystem.disableDepthTest();
                        RenderSystem.depthFunc(515);
                        RenderSystem.defaultBlendFunc();
                        RenderSystem.disableBlend();
                        clear.run();
                    });
        }
    }
}
