// Stand-in for Minecraft 1.21.1 net.minecraft.client.model.geom.EntityModelSet (host program, not its code): only the members mo_mana calls. Only the player layers are known: their parts and resting positions, no cubes.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        boolean slim = layer.equals(ModelLayers.PLAYER_SLIM);
        if (!slim && !layer.equals(ModelLayers.PLAYER)) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        // The player mesh: arms two pixels down the shoulder (slim ones half a pixel lower), legs at the hips.
        float armY = slim ? 2.5F : 2.0F;
        Map<String, ModelPart> parts = new HashMap<>();
        for (String name : new String[]{"head", "hat", "body", "jacket"}) parts.put(name, part(0.0F, 0.0F));
        for (String name : new String[]{"right_arm", "right_sleeve"}) parts.put(name, part(-5.0F, armY));
        for (String name : new String[]{"left_arm", "left_sleeve"}) parts.put(name, part(5.0F, armY));
        for (String name : new String[]{"right_leg", "right_pants"}) parts.put(name, part(-1.9F, 12.0F));
        for (String name : new String[]{"left_leg", "left_pants"}) parts.put(name, part(1.9F, 12.0F));
        return new ModelPart(parts);
    }

    private static ModelPart part(float x, float y) {
        ModelPart part = new ModelPart(Map.of());
        part.x = x;
        part.y = y;
        return part;
    }
}
