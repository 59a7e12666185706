// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.pipeline.TextureTarget (host program, not its code): only the members mo_mana calls.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        resize(width, height, clearError);
    }
}
