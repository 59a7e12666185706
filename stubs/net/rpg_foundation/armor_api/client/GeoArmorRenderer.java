// Stand-in for the rpg_foundation armour API net.rpg_foundation.armor_api.client.GeoArmorRenderer (third-party library, not its code): only the members mo_mana calls.
package net.rpg_foundation.armor_api.client;

import net.minecraft.resources.ResourceLocation;

/** An armour renderer naming its geometry model and texture; the stand-in draws nothing. */
public final class GeoArmorRenderer {
    private final ResourceLocation geo;
    private final ResourceLocation texture;

    private GeoArmorRenderer(ResourceLocation geo, ResourceLocation texture) {
        this.geo = geo;
        this.texture = texture;
    }

    public static GeoArmorRenderer of(ResourceLocation geo, ResourceLocation texture) {
        return new GeoArmorRenderer(geo, texture);
    }
}
