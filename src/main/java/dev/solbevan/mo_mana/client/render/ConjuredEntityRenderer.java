/*
 * Renders a conjured entity with no model of its own. The base EntityRenderer render runs first,
 * then SummonFx draws the entity's visuals from the pose stack, buffers, light and the
 * dispatcher's camera orientation.
 */
package dev.solbevan.mo_mana.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.solbevan.mo_mana.client.fx.SummonFx;
import dev.solbevan.mo_mana.entity.ConjuredEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for {@link ConjuredEntity}: the visuals are drawn by {@link SummonFx}.
 */
public final class ConjuredEntityRenderer extends EntityRenderer<ConjuredEntity> {
    /**
     * Returned as the texture location; this renderer draws nothing with it itself.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");

    public ConjuredEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A small, faint shadow: radius and strength both 0.25.
        this.shadowRadius = 0.25f;
        this.shadowStrength = 0.25f;
    }

    @Override
    public void render(ConjuredEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        // Runs after the base render, with the camera orientation current for this frame.
        SummonFx.render(entity, partialTick, poseStack, buffer, packedLight, entityRenderDispatcher.cameraOrientation());
    }

    @Override
    public ResourceLocation getTextureLocation(ConjuredEntity entity) {
        return TEXTURE;
    }
}
