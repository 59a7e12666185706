// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.platform.GlStateManager (host program, not its code): only the members mo_mana calls; no GL.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
    }

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0,
            int dstX1, int dstY1, int mask, int filter) {
    }

    public enum SourceFactor {
        ONE,
        SRC_ALPHA,
        ONE_MINUS_SRC_ALPHA
    }

    public enum DestFactor {
        ONE,
        ZERO,
        ONE_MINUS_SRC_ALPHA
    }
}
