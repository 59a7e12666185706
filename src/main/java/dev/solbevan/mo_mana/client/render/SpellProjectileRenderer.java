/*
 * Entity renderer for spell projectiles that draws no body during entity rendering. render queues
 * drawBody with DeferredBodies and still runs the base render. When the queue replays after the
 * level, drawBody picks one drawing path from the entity's flags, checked in a fixed order. A
 * ground spike becomes a pointed dripstone frustum block with a tip block on top, offset
 * vertically by its current depth. Shadows are off, and several kinds are drawn even outside the
 * view frustum.
 */
package dev.solbevan.mo_mana.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.solbevan.mo_mana.client.fx.MeteorFx;
import dev.solbevan.mo_mana.client.fx.ProjectileFx;
import dev.solbevan.mo_mana.client.fx.WaveFx;
import dev.solbevan.mo_mana.entity.GroundSpike;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;

import org.joml.Quaternionf;

/**
 * Renders the spell projectile through {@link DeferredBodies}, picking the body by projectile type;
 * a ground spike is drawn as a pointed dripstone column.
 */
public final class SpellProjectileRenderer extends EntityRenderer<SpellProjectileEntity> {
    /**
     * The vanilla white texture is what this renderer reports as the entity's texture.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");
    /** World units the main Crackling Lance bolt renders off-centre at. */
    private static final double MAIN_JITTER = 0.45;

    public SpellProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Zero radius and zero strength turn off the ground shadow.
        this.shadowRadius = 0f;
        this.shadowStrength = 0f;
    }

    @Override
    public boolean shouldRender(SpellProjectileEntity entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        // These kinds bypass the frustum test and are submitted every frame; all other kinds use
        // the default culling.
        return entity.isAnnihilator()
                || entity.isCracklingLance()
                || entity.isGroundSpike()
                || entity.isMeteor()
                || super.shouldRender(entity, frustum, cameraX, cameraY, cameraZ);
    }

    @Override
    public void render(SpellProjectileEntity entity, float entityYaw, float tickDelta,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The body is drawn after the level; super.render still runs.
        DeferredBodies.defer(entity, packedLight, SpellProjectileRenderer::drawBody);
        // The base render still runs, for vanilla extras such as the name tag.
        super.render(entity, entityYaw, tickDelta, poseStack, buffer, packedLight);
    }

    private static void drawBody(SpellProjectileEntity entity, float tickDelta, PoseStack poseStack,
                                 MultiBufferSource buffer, int packedLight, Quaternionf cameraRotation) {
        // When more than one flag is set, order decides: ground spike first, then meteor, wave,
        // crackling lance and annihilator, with the default projectile FX for anything else.
        if (entity.isGroundSpike()) {
            renderGroundSpike(entity, tickDelta, poseStack, buffer, packedLight);
            return;
        }
        if (entity.isMeteor()) {
            MeteorFx.render(entity, tickDelta, poseStack, buffer, packedLight, cameraRotation);
            return;
        }
        if (entity.isWave()) {
            WaveFx.render(entity, tickDelta, poseStack, buffer, packedLight, cameraRotation);
            return;
        }
        if (entity.isCracklingLance()) {
            // The crackling lance and annihilator paths are not given the packed light.
            ProjectileFx.cracklingLance(entity, tickDelta, poseStack, buffer, cameraRotation, MAIN_JITTER);
            return;
        }
        if (entity.isAnnihilator()) {
            ProjectileFx.annihilator(entity, tickDelta, poseStack, buffer, cameraRotation);
            return;
        }
        ProjectileFx.render(entity, tickDelta, poseStack, buffer, packedLight, cameraRotation);
    }

    private static void renderGroundSpike(SpellProjectileEntity entity, float tickDelta,
                                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        BlockRenderDispatcher blockRenderer = Minecraft.getInstance().getBlockRenderer();
        // Both states point their tip upward and differ only in thickness.
        BlockState base = Blocks.POINTED_DRIPSTONE.defaultBlockState()
                .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.UP);
        BlockState frustum = base.setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.FRUSTUM);
        BlockState tip = base.setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.TIP);
        poseStack.pushPose();
        // The -0.5 offsets centre the unit block on the entity in x and z, and y follows the
        // spike's depth at the interpolated age.
        poseStack.translate(-0.5, GroundSpike.depthAt(entity.tickCount + tickDelta), -0.5);
        blockRenderer.renderSingleBlock(frustum, poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
        // One block up puts the tip on top of the frustum block.
        poseStack.translate(0, 1, 0);
        blockRenderer.renderSingleBlock(tip, poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(SpellProjectileEntity entity) {
        return TEXTURE;
    }
}
