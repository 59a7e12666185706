// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.texture.TextureAtlas (host program, not its code): only the members mo_mana calls. No images are stitched: each sprite asked for fills an atlas of its own size.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    @Deprecated
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    @Deprecated
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        // A 16x16 sprite alone on the atlas.
        return sprites.computeIfAbsent(name, key -> new TextureAtlasSprite(location, new SpriteContents(key, 16, 16), 16, 16, 0, 0));
    }
}
