// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.entity.EntityRenderDispatcher (host program, not its code): only the members mo_mana calls, and the entity render the stand-in host's frame uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.architectury.registry.client.level.entity.EntityRendererRegistry;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final EntityModelSet entityModels;
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers;
    /** The renderers made from the registered providers, each when first needed (the game makes them on resource load). */
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    public EntityRenderDispatcher(EntityModelSet entityModels) {
        this.entityModels = entityModels;
    }

    /** The main camera's orientation, which the game copies here before drawing entities. */
    public Quaternionf cameraOrientation() {
        return Minecraft.getInstance().gameRenderer.getMainCamera().rotation();
    }

    /** The player renderer for each skin model, made when first asked for (the game makes them on resource load). */
    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        if (playerRenderers == null) {
            EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, entityModels);
            playerRenderers = new EnumMap<>(PlayerSkin.Model.class);
            playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
            playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        }
        return playerRenderers;
    }

    /** A player's renderer (every skin here is wide), else the one registered for its type; null when none is. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer) {
            return (EntityRenderer<? super T>) getSkinMap().get(PlayerSkin.Model.WIDE);
        }
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.getType(), type -> {
            EntityRendererProvider<?> provider = EntityRendererRegistry.get(type);
            return provider == null ? null : provider.create(new EntityRendererProvider.Context(this, entityModels));
        });
    }

    /** Draws the entity at its camera-relative place moved by its renderer's offset, and its flames if it shows them. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) {
            return;
        }
        Vec3 offset = renderer.getRenderOffset(entity, partialTick);
        poseStack.pushPose();
        poseStack.translate(x + offset.x, y + offset.y, z + offset.z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, buffer, packedLight);
        if (entity.displayFireAnimation()) {
            renderFlame(poseStack, buffer, entity);
        }
        poseStack.popPose();
    }

    /** The flames around a burning entity: one quad of its size (the stand-in has no fire sprites). */
    private static void renderFlame(PoseStack poseStack, MultiBufferSource buffer, Entity entity) {
        float half = entity.getBbWidth() * 0.7F;
        float height = entity.getBbHeight();
        VertexConsumer consumer = buffer.getBuffer(RenderType.cutout());
        PoseStack.Pose pose = poseStack.last();
        consumer.addVertex(pose, -half, 0.0F, 0.0F);
        consumer.addVertex(pose, half, 0.0F, 0.0F);
        consumer.addVertex(pose, half, height, 0.0F);
        consumer.addVertex(pose, -half, height, 0.0F);
    }
}
