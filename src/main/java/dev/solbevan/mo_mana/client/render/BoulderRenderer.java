package dev.solbevan.mo_mana.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.mo_mana.client.staff.BoulderFx;
import dev.solbevan.mo_mana.entity.BoulderEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Draws the thrown boulder with the {@link BoulderFx} body, deferred through {@link DeferredBodies}.
 * The entity's own shadow stays off.
 */
public final class BoulderRenderer extends EntityRenderer<BoulderEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation
            .fromNamespaceAndPath("minecraft", "textures/misc/white.png");

    public BoulderRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The boulder body casts no vanilla shadow.
        this.shadowRadius = 0.0f;
        this.shadowStrength = 0.0f;
    }

    @Override
    public void render(BoulderEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // The body is handed to DeferredBodies to be drawn later; super still runs the base entity
        // rendering, such as the name tag.
        DeferredBodies.defer(entity, packedLight, BoulderRenderer::drawBody);
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Deferred path. The painter is anchored at the boulder's feet; the body is drawn around its centre,
     * half its size above.
     */
    private static void drawBody(BoulderEntity entity, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int light, Quaternionf cameraFacing) {
        float size = entity.size();
        Vec3 feet = entity.getPosition(partialTick);
        // For example, size 2 puts the centre one block above the feet.
        Vec3 centre = feet.add(0.0, size * 0.5, 0.0);
        FxPainter painter = FxPainter.world(buffer, poseStack.last().pose(), cameraFacing, feet);
        // One draw per pass, in pass order.
        for (FxPass pass : FxPass.ordered()) {
            painter.begin(pass);
            // The UUID's low bits seed the look, so each boulder keeps the same appearance every
            // frame. Age includes partialTick so animation is smooth between ticks.
            BoulderFx.draw(painter, Minecraft.getInstance().level, centre, size,
                    entity.tickCount + partialTick, entity.getUUID().getLeastSignificantBits(), 0.22f, false);
        }
        painter.finish();
    }

    @Override
    public ResourceLocation getTextureLocation(BoulderEntity entity) {
        return TEXTURE;
    }
}
