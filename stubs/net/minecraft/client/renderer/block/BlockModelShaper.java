// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.block.BlockModelShaper (host program, not its code): only the members mo_mana calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");

    /** No block models are loaded, so every state shows the missing sprite, as an unmodelled block does. */
    public TextureAtlasSprite getParticleIcon(BlockState state) {
        TextureAtlas blocks = (TextureAtlas) Minecraft.getInstance().getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS);
        return blocks.getSprite(MISSING);
    }
}
