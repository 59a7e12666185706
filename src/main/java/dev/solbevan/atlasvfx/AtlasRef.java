package dev.solbevan.atlasvfx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Which atlas the frame ids live on.
 */
public enum AtlasRef {
    PARTICLE(TextureAtlas.LOCATION_PARTICLES),
    BLOCK(TextureAtlas.LOCATION_BLOCKS);


    private final ResourceLocation texture;


    AtlasRef(ResourceLocation texture) {
        this.texture = texture;
    }

    public ResourceLocation texture() {
        return texture;
    }


    /** The loaded atlas, or null if the texture isn't a loaded atlas. */
    @Nullable
    TextureAtlas loaded() {
        // Looked up on every call rather than kept. Any texture that isn't an atlas gives
        // null.
        AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(this.texture);
        return texture instanceof TextureAtlas atlas ? atlas : null;
    }
}
