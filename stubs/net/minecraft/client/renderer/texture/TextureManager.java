// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.texture.TextureManager (host program, not its code): only the members mo_mana calls. Only the block and particle atlases exist.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public TextureManager() {
        byPath.put(TextureAtlas.LOCATION_BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS));
        byPath.put(TextureAtlas.LOCATION_PARTICLES, new TextureAtlas(TextureAtlas.LOCATION_PARTICLES));
    }

    /** The texture at that path, or null when none is loaded there. */
    public AbstractTexture getTexture(ResourceLocation path) {
        return byPath.get(path);
    }
}
