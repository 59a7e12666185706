// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.entity.EntityRenderDispatcher (host program, not its code): only the members mo_mana calls.
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final EntityModelSet entityModels;
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers;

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
}
