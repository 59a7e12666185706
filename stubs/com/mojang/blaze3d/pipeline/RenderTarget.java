// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.pipeline.RenderTarget (host program, not its code): only the members mo_mana calls; it keeps its size and ids, no GL.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    private static int nextId = 1;

    public int width;
    public int height;
    public int frameBufferId = -1;
    protected int colorTextureId = -1;

    protected RenderTarget() {
    }

    public void resize(int width, int height, boolean clearError) {
        this.width = width;
        this.height = height;
        if (frameBufferId < 0) {
            frameBufferId = nextId++;
            colorTextureId = nextId++;
        }
    }

    public void destroyBuffers() {
        frameBufferId = -1;
        colorTextureId = -1;
    }

    public void bindWrite(boolean setViewport) {
    }

    public int getColorTextureId() {
        return colorTextureId;
    }
}
