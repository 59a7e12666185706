package dev.solbevan.mo_mana.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.client.fx.TattooFx;
import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.function.Predicate;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Renders the tattoo overlay: the shared {@code tattoos.png} design drawn glowing over a marked
 * entity's model. Unless {@code includeHead} is set, the parent's {@code head} and {@code hat}
 * parts are hidden for the overlay.
 */
public class TattooFeatureRenderer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    public static final ResourceLocation TEXTURE = MoMana.id("textures/mob/tattoos.png");

    private final Predicate<T> marked;
    private final boolean includeHead;

    public TattooFeatureRenderer(RenderLayerParent<T, M> renderer, Predicate<T> marked, boolean includeHead) {
        super(renderer);

        this.marked = marked;
        this.includeHead = includeHead;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T livingEntity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (livingEntity.isInvisible() || !marked.test(livingEntity)) {
            return;
        }

        VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));

        // Head and hat are hidden unless includeHead is set. Non-humanoid models have neither, so
        // nothing is hidden.
        ModelPart head = includeHead ? null : headOf(getParentModel());
        ModelPart hat = includeHead ? null : hatOf(getParentModel());
        // The previous visibility is saved so it can be restored exactly rather than forced on.
        boolean headVisible = head != null && head.visible;
        boolean hatVisible = hat != null && hat.visible;
        if (head != null) head.visible = false;
        if (hat != null) hat.visible = false;

        int glowColour = MoManaConfig.get().tattoos.glowColour;
        float breathe = TattooFx.breathe(livingEntity, partialTick);
        float surge = TattooFx.surge(livingEntity, partialTick);
        try {
            // Support pass that brightens with the surge.
            float supportAlpha = Math.min(1f, 0.72f + 0.18f * breathe + 0.30f * surge);
            // FULL_BRIGHT is full-bright packed light, so the tattoo glows regardless of world light.
            // For example, breathe 1 with no surge gives alpha 0.90.
            getParentModel().renderToBuffer(poseStack, vertexConsumer, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                    scaleAlpha(glowColour, supportAlpha));
            // Additive bloom pass, drawn only when bright enough to show.
            float emissive = 0.18f * breathe + 0.95f * surge;
            // The bloom pass is skipped when its brightness would be under 0.02.
            if (emissive > 0.02f) {
                getParentModel().renderToBuffer(
                        poseStack, buffer.getBuffer(RenderType.eyes(TEXTURE)), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                        scaleRgb(glowColour, Math.min(1f, emissive)));
            }
        } finally {
            // Restored in finally, so a throw during rendering does not leave the parent model's
            // head hidden for later layers.
            if (head != null) head.visible = headVisible;
            if (hat != null) hat.visible = hatVisible;
        }

        // Runs after visibility is restored, with this frame's surge value.
        TattooFx.shed(livingEntity, surge);
    }

    /** Scales the colour's alpha channel, keeping its RGB. */
    private static int scaleAlpha(int argb, float alpha01) {
        // For example, alpha 128 scaled by 0.5 becomes 64; RGB is untouched.
        int a = Math.round((argb >>> 24) * Mth.clamp(alpha01, 0f, 1f));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Scales RGB by the clamped factor and the colour's alpha, with alpha set to full. */
    private static int scaleRgb(int argb, float rgb01) {
        // The additive pass ignores alpha, so the colour's alpha is folded into RGB. For example,
        // 0x80FF0000 at factor 1 gives red 128.
        float c = Mth.clamp(rgb01, 0f, 1f) * ((argb >>> 24) / 255f);
        int r = Math.round(((argb >> 16) & 0xFF) * c);
        int g = Math.round(((argb >> 8) & 0xFF) * c);
        int b = Math.round((argb & 0xFF) * c);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static ModelPart headOf(EntityModel<?> model) {
        return model instanceof HumanoidModel<?> biped ? biped.head : null;
    }

    private static ModelPart hatOf(EntityModel<?> model) {
        return model instanceof HumanoidModel<?> biped ? biped.hat : null;
    }
}
