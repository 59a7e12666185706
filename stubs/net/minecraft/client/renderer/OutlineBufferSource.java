// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.OutlineBufferSource (host program, not its code): what glowing entities are drawn into. The stand-in has no outline pass: it draws into the level's buffers and keeps the colour set.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class OutlineBufferSource implements MultiBufferSource {
    private final MultiBufferSource.BufferSource bufferSource;
    private int colour = 0xFFFFFFFF;

    public OutlineBufferSource(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    public void setColor(int red, int green, int blue, int alpha) {
        colour = alpha << 24 | red << 16 | green << 8 | blue;
    }

    /** Stand-in only: the colour last set, which the outline pass would draw in (ARGB). */
    public int colour() {
        return colour;
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return bufferSource.getBuffer(renderType);
    }
}
