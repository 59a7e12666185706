// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.OutlineBufferSource (host program, not its code): what glowing entities are drawn into. The stand-in has no outline pass: it draws into the level's buffers and keeps no colour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class OutlineBufferSource implements MultiBufferSource {
    private final MultiBufferSource.BufferSource bufferSource;

    public OutlineBufferSource(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    /** The colour of the outline pass, which the stand-in does not draw. */
    public void setColor(int red, int green, int blue, int alpha) {
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return bufferSource.getBuffer(renderType);
    }
}
