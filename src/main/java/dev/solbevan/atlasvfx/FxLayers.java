package dev.solbevan.atlasvfx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The additive render layers mo mana draws effects with.
 *
 * <ul>
 *   <li>{@link #GLOW} - an additive layer that draws no texture at all, just colour. A glow piece
 *   leans on that.
 *   <li>{@link #ADD_PARTICLE} / {@link #ADD_BLOCK} - a textured sprite drawn with additive blending.
 *   These are what {@link FxBlend#EMISSIVE} pieces ride.
 * </ul>
 */
public final class FxLayers {

    /** Untextured, unlit, additive colour; no depth write. */
    static final RenderType GLOW = new Layer(
            "mo_mana_fx_glow",
            DefaultVertexFormat.POSITION_COLOR,
            () -> RenderSystem.setShader(GameRenderer::getPositionColorShader),
            () -> {});

    /** Additive sprite off the <strong>particle</strong> atlas. */
    static final RenderType ADD_PARTICLE = textured(
            "mo_mana_fx_add_particle", AtlasRef.PARTICLE.texture());

    /** Same, but for a <strong>block</strong> atlas sprite. */
    static final RenderType ADD_BLOCK = textured(
            "mo_mana_fx_add_block", AtlasRef.BLOCK.texture());

    private FxLayers() {}

    /** The additive sprite layer for an atlas. */
    public static RenderType emissive(AtlasRef atlas) {
        return atlas == AtlasRef.PARTICLE ? ADD_PARTICLE : ADD_BLOCK;
    }

    /**
     * Binds the atlas to texture slot 0. The clear runnable only undoes the light map step and
     * leaves the texture binding alone.
     */
    private static RenderType textured(String name, ResourceLocation atlas) {
        return new Layer(name, DefaultVertexFormat.PARTICLE, () -> {
            RenderSystem.setShader(GameRenderer::getParticleShader);
            RenderSystem.setShaderTexture(0, atlas);
            // Light map texture on while the layer draws, off again when it clears
            Minecraft.getInstance().gameRenderer.lightTexture().turnOnLightLayer();
        }, () -> Minecraft.getInstance().gameRenderer.lightTexture().turnOffLightLayer());
    }

    /**
     * Wraps each layer's own setup and clear around one shared additive state. The own setup runs
     * first and the own clear runs last, so the shared state is set and restored between them.
     */
    private static final class Layer extends RenderType {

        Layer(String name, VertexFormat format, Runnable setup, Runnable clear) {
            super(name, format, VertexFormat.Mode.QUADS, 4096, false, false,
                    () -> {
                        setup.run();
                        RenderSystem.enableBlend();
                        // Adds the source times its alpha onto what is already there. A 0.5 source
                        // at alpha 0.5 over a 0.4 pixel gives 0.65. Alpha 0 adds nothing, and draw
                        // order doesn't change the sum.
                        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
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
