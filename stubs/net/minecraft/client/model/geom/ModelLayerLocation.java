// Stand-in for Minecraft 1.21.1 net.minecraft.client.model.geom.ModelLayerLocation (host program, not its code): only the members mo_mana calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation getModel, String getLayer) {
}
